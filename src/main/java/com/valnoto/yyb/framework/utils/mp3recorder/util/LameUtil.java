package com.valnoto.yyb.framework.utils.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/**
 * The MP3 encoder of the recorder: init sets it up for 16-bit PCM, encode turns samples into MP3
 * bytes, flush gives the last frames and close releases it. It hands on to the pure-Java LAME
 * port (de.sciss:jump3r).
 */
public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    public static void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality) {
        channels = inChannel;
        AudioFormat format = new AudioFormat(inSamplerate, 16, inChannel, true, false);
        encoder = new LameEncoder(format, outBitrate,
                inChannel == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /**
     * Encodes samples of the left (and for stereo the right) channel into mp3buf and returns the
     * number of bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2 * channels];
        int pos = 0;
        for (int i = 0; i < samples; i++) {
            pos = putSample(pcm, pos, bufferLeft[i]);
            if (channels == 2) {
                pos = putSample(pcm, pos, bufferRight[i]);
            }
        }
        byte[] chunkOut = new byte[encoder.getMP3BufferSize()];
        int chunk = encoder.getPCMBufferSize();
        int written = 0;
        for (int off = 0; off < pcm.length; off += chunk) {
            int size = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), chunkOut);
            System.arraycopy(chunkOut, 0, mp3buf, written, size);
            written += size;
        }
        return written;
    }

    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        encoder.close();
    }

    private static int putSample(byte[] pcm, int pos, short sample) {
        pcm[pos] = (byte) (sample & 0xff);
        pcm[pos + 1] = (byte) ((sample >> 8) & 0xff);
        return pos + 2;
    }
}
