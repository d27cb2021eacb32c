/*
 * Records audio to an MP3 file via Mp3Recorder and reports start, periodic ticks and stop, with
 * the recorded length, to a RecorderListener, passing along the args given at construction.
 * setFilePath must come before start(). start() launches the recorder and a timer, and stop() ends
 * both. The timer's task runs on a Timer thread and posts to a Handler, so onTick runs on the
 * thread that built the recorder.
 */
package com.valnoto.yyb.framework.utils.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valnoto.yyb.framework.utils.mp3recorder.Mp3Recorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Records to an MP3 file through Mp3Recorder and counts elapsed time with a Timer that ticks at a
 * fixed rate, every 1 ms.
 */
public class AudioRecorder {
    private Context context;
    private Mp3Recorder writer;
    private String filePath;
    /**
     * Counts timer ticks since the last start; the listener treats the count as milliseconds.
     */
    private int elapsed;

    private Object[] args;
    /**
     * onTick fires every interval ticks: with 1000, at elapsed 1000, 2000 and so on.
     */
    private int interval = 1000;
    private Timer timer;
    private TimerTask timerTask;
    private Handler handler;

    private RecorderListener listener;

    public AudioRecorder(Context context, RecorderListener listener, Object... args) {
        this.context = context;
        this.listener = listener;
        this.args = args;
        createHandler();
    }

    private void createHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        // elapsed is read when the message is handled, so it may already be a few
                        // ticks past the multiple that triggered it.
                        listener.onTick(elapsed, args);
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    private void startTimer() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    elapsed++;
                    if (elapsed % interval == 0) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 0, 1);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Both objects are dropped because a cancelled TimerTask cannot be scheduled again;
        // startTimer then builds new ones.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void resetTimer() {
        stopTimer();
        elapsed = 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setFilePath(String filePath) {
        // A recording in progress is stopped first, which reports onStop with its length.
        if (writer != null) {
            stop();
            resetTimer();
        }

        this.filePath = filePath;
    }

    public void start() {

        // filePath must be set before start(). An empty path does nothing, and on IOException the
        // trace is printed, writer is cleared and onStart is not sent.
        if (filePath.length() > 0) {
            // Starting while already recording ends the previous take with onStop before the new
            // file is opened.
            if (writer != null) {
                stop();
            }
            writer = new Mp3Recorder(new File(filePath));
            try {
                writer.start2();
                elapsed = 0;
                startTimer();
                listener.onStart(args);
            } catch (IOException e) {
                writer = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires an active recording: writer must be non-null, as isRecording() reports.
     */
    public void stop() {
        writer.stop();
        // 重置计时前保存录音时长
        int recorded = elapsed;
        resetTimer();
        writer = null;
        listener.onStop(recorded, args);
    }

    public boolean isRecording() {
        return writer != null;
    }

    public interface RecorderListener {
        void onStart(Object... args);

        /**
         * 录音定时触发的回调
         * @param elapsed 录音时长（单位毫秒）
         * @param args
         */
        void onTick(int elapsed, Object... args);
        void onStop(int elapsed, Object... args);
    }
}
