// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): saves 16 kHz mono 16-bit audio, as a
// WAV file when the audio format is "wav", else as raw PCM (the SDK's "pcm").
package com.iflytek.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class PcmFile {

    static final int SAMPLE_RATE = 16000;

    private PcmFile() {
    }

    static void save(String path, String format, short[] samples, int count) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        byte[] data = toBytes(samples, count);
        OutputStream out = new FileOutputStream(file);
        try {
            if ("wav".equalsIgnoreCase(format)) {
                out.write(wavHeader(data.length));
            }
            out.write(data);
        } finally {
            out.close();
        }
    }

    static byte[] toBytes(short[] samples, int count) {
        byte[] data = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            data[2 * i] = (byte) samples[i];
            data[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return data;
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, 36 + dataLength);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);
        putShort(header, 22, 1);
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE * 2);
        putShort(header, 32, 2);
        putShort(header, 34, 16);
        putAscii(header, 36, "data");
        putInt(header, 40, dataLength);
        return header;
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
