// Stand-in for the LAME MP3 encoder's JNI bridge (a native library that no registry serves): the
// calls Mp3Recorder and Mp3EncodeThread make. It does not compress: encode hands the left
// channel's samples back as 16-bit little-endian PCM, so the "mp3" file holds the raw recording.
package com.valnoto.yyb.framework.utils.mp3recorder.util;

public class LameUtil {

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
    }

    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        int count = Math.min(samples, mp3buf.length / 2);
        for (int i = 0; i < count; i++) {
            mp3buf[2 * i] = (byte) bufferLeft[i];
            mp3buf[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        return count * 2;
    }

    public static int flush(byte[] mp3buf) {
        return 0;
    }

    public static void close() {
    }
}
