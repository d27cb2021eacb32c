package com.valnoto.yyb.framework.utils.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.valnoto.yyb.framework.utils.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Encodes the recorded PCM chunks to MP3 on its own thread and writes them to the file. Each
 * period notification of the AudioRecord encodes one queued chunk; the stop message encodes what
 * is left, flushes the encoder and closes the file.
 */
public class Mp3EncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int PROCESS_STOP = 1;

    private final List<short[]> tasks = Collections.synchronizedList(new ArrayList<short[]>());
    private final FileOutputStream os;
    private final byte[] mp3Buffer;
    private Handler handler;

    public Mp3EncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("Mp3EncodeThread");
        os = new FileOutputStream(file);
        // LAME's worst case for n samples is 1.25 * n + 7200 bytes.
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROCESS_STOP) {
                    while (processData() > 0) {
                        // encode every chunk still queued
                    }
                    removeCallbacksAndMessages(null);
                    flushAndRelease();
                    getLooper().quit();
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendStopMessage() {
        handler.sendEmptyMessage(PROCESS_STOP);
    }

    /**
     * The recorder reuses its buffer, so the samples read are copied.
     */
    public void addTask(short[] rawData, int readSize) {
        tasks.add(Arrays.copyOf(rawData, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        if (tasks.isEmpty()) {
            return 0;
        }
        short[] samples = tasks.remove(0);
        int encodedSize = LameUtil.encode(samples, samples, samples.length, mp3Buffer);
        if (encodedSize > 0) {
            try {
                os.write(mp3Buffer, 0, encodedSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return samples.length;
    }

    private void flushAndRelease() {
        int flushSize = LameUtil.flush(mp3Buffer);
        try {
            if (flushSize > 0) {
                os.write(mp3Buffer, 0, flushSize);
            }
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            LameUtil.close();
        }
    }
}
