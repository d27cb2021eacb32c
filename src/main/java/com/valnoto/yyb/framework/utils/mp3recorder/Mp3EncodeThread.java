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
import java.util.Collections;
import java.util.List;

/**
 * Encodes the recorded PCM chunks to MP3 on its own thread and writes them to the output file:
 * the recorder queues chunks with addTask, each record-position notification encodes one, and
 * the stop message encodes the rest, flushes the encoder and closes the file.
 */
public class Mp3EncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final int PROCESS_STOP = 1;

    private Handler handler;
    private byte[] mp3Buffer;
    private FileOutputStream os;
    private List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());

    public Mp3EncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("Mp3EncodeThread");
        this.os = new FileOutputStream(file);
        mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
    }

    @Override
    public synchronized void start() {
        super.start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == PROCESS_STOP) {
                    while (processData() > 0) ;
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

    public void addTask(short[] rawData, int readSize) {
        short[] copy = new short[readSize];
        System.arraycopy(rawData, 0, copy, 0, readSize);
        tasks.add(new Task(copy, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        processData();
    }

    private int processData() {
        if (tasks.size() > 0) {
            Task task = tasks.remove(0);
            int encodedSize = LameUtil.encode(task.data, task.data, task.readSize, mp3Buffer);
            if (encodedSize > 0) {
                try {
                    os.write(mp3Buffer, 0, encodedSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return task.readSize;
        }
        return 0;
    }

    private void flushAndRelease() {
        int flushResult = LameUtil.flush(mp3Buffer);
        try {
            if (flushResult > 0) {
                os.write(mp3Buffer, 0, flushResult);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            LameUtil.close();
        }
    }

    private static class Task {
        private short[] data;
        private int readSize;

        Task(short[] data, int readSize) {
            this.data = data;
            this.readSize = readSize;
        }
    }
}
