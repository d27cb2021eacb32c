/*
 * Plays one audio file through an Android MediaPlayer and reports its lifecycle to a
 * PlayerListener, optionally stopping at the end of a segment given in milliseconds. play() starts
 * the player only when the prepared flag is set. Otherwise it leaves playRequested set, and
 * onPrepared or onSeekComplete calls play() again once MediaPlayer is ready. While playing, a
 * Timer posts to progressHandler every 200 ms; the handler runs the listener callbacks and ends
 * segment playback. stop() releases the MediaPlayer, clears the source and builds a fresh player,
 * so a new source must be set before playing again.
 */
package com.valnoto.yyb.framework.utils.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valnoto.yyb.framework.utils.CommonUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, Player {
    private Context context;
    private MediaPlayer mediaPlayer;

    private PlayerListener listener;
    private String source = "";
    private int interval = 1000;

    private boolean started = false;

    private boolean prepared = false;

    /**
     * Set by play() while the player is not prepared; the next onPrepared or onSeekComplete starts
     * playback and clears it.
     */
    private boolean playRequested = false;
    private boolean firstPlay = true;
    /**
     * The caller's tag array, handed to most listener callbacks.
     */
    private Object[] args;
    private Timer progressTimer;
    /**
     * The args last delivered through progressHandler; stop() reports these instead of args.
     */
    private Object[] currentArgs;


    /**
     * Length in ms cached by onPrepared; it is zero before that and after setSource.
     */
    private int duration;
    private float volume = 1;

    /**
     * Segment bounds in ms. A rangeEnd of 0 means no segment, so ProgressTask only reports
     * progress.
     */
    private int rangeStart = 0;
    private int rangeEnd = 0;

    /**
     * 更新进度的方法，无需单开线程
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentArgs = (Object[])msg.obj;
            // A what of 1 comes from ProgressTask when rangeEnd is reached or nearly reached, and
            // 2 is a progress tick. The Handler was built without a Looper, so both run on the
            // thread that created this player rather than on the Timer thread.
            switch (msg.what) {
                case 1:
                    //播放区间结束
                    cancelTimer(true);
                    // The check skips the completion callback when playback was already paused or
                    // stopped before a delayed end message arrived.
                    if (isPlaying()) {
                        pause();
                        listener.onCompletion(currentArgs);
                    }
                    break;
                case 2:
                    listener.onProgress((int) getCurrentPosition(), getProgress(), currentArgs);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void setInterval(int interval) {
        this.interval = interval;
    }

    @Override
    public void playSegment(int start, int end) {
        cancelTimer(true);
        rangeStart = start;
        rangeEnd = end;
        // Seeks only when the start is more than 100 ms away. With the player at 5000, a start of
        // 5050 plays at once, while a start of 8000 seeks and play() waits for onSeekComplete.
        if (Math.abs(start - getCurrentPosition()) > 100) {
            prepared = false;
            playRequested = true;
            mediaPlayer.seekTo(start);
        } else {
            prepared = true;
        }
        play();
    }

    @Override
    public void initialize(Context context, PlayerListener listener, Object... args) {
        this.context = context;
        this.listener = listener;
        setArgs(args);
        createPlayer();
    }

    @Override
    public void initializeWithSource(Context context, String filePath, PlayerListener listener, boolean startImmediately, Object... args) {
        this.listener = listener;
        setArgs(args);
        this.context = context;
        this.createPlayer();
        this.source = filePath;
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepare();
            // play() starts at once only if prepared is already set; otherwise it leaves
            // playRequested for onPrepared.
            if (startImmediately) {
                play();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PcmPlayer", "创建播放器失败");
            // Any failure here, including one from play(), is reported as an unknown IO error with
            // the current args.
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, getArgs());
        }
    }

    @Override
    public void setSource(String source) {
        try {
            // An active source is stopped first. stop() itself clears source and rebuilds the
            // MediaPlayer, so the comparison below then sees an empty source.
            if (this.source.length() > 0 && isPlaying()) {
                stop();
            }
            cancelTimer(true);
            if (this.source != source) {
                playRequested = false;
                prepared = false;
                // A player that already had a data source is released and replaced, since
                // setDataSource is only allowed on an idle MediaPlayer.
                if (this.source.length() > 0) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    createPlayer();
                }
                duration = 0;
                this.source = source;
                mediaPlayer.setDataSource(source);
                mediaPlayer.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO, getArgs());
        }
    }

    /**
     * Stops progress reporting. Passing true also ends segment mode by zeroing both bounds; pause
     * passes false, so a resumed segment still stops at rangeEnd.
     */
    public void cancelTimer(boolean clearRange) {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (clearRange) {
            rangeStart = 0;
            rangeEnd = 0;
        }
    }

    @Override
    public void setArgs(Object... args) {
        this.args = args;
        currentArgs = this.args;
    }

    @Override
    public Object[] getArgs() {
        return args;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    @Override
    public String getSource() {
        return source;
    }

    public void createPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    @Override
    public void play() {
        // playRequested is cleared only when playback actually starts.
        playRequested = true;
        if (prepared) {
            playRequested = false;
            startTimer();
            mediaPlayer.start();
            listener.onStart(args);
        }
        // CommonUtils.checkVolume runs once per player, on the first play() call, even if playback
        // was only deferred.
        if (firstPlay) {
            CommonUtils.checkVolume(context);
            firstPlay = false;
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            cancelTimer(false);
        }
        // onPause is sent even when nothing was playing.
        listener.onPause(args);
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            if (source.length() > 0 && isPlaying()) {
                mediaPlayer.stop();
            }

            // With a source loaded, the player is released and rebuilt, leaving it idle with no
            // data source. release() does not call stop() again, because mediaPlayer.stop() has
            // already ended playback.
            if (source.length() > 0) {
                release();
                source = "";
                mediaPlayer = null;
                createPlayer();
            }
        }
        cancelTimer(true);
        listener.onStop(currentArgs);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                stop();
            }
            mediaPlayer.release();
        }

    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                // A MediaPlayer in an invalid state throws IllegalStateException here; it is
                // logged and reported as not playing.
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public long getMediaDuration() {
        // Queries the live player, unlike getDuration, which returns the value cached in
        // onPrepared.
        return mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        long pos = 0;
        try {
            if (mediaPlayer != null)
                pos = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }


    /**
     * Returns position over length as a fraction: 1500 of 6000 ms gives 0.25. A missing player, a
     * zero length or any exception gives 0.
     */
    public double getProgress() {
        try {
            if (mediaPlayer == null || mediaPlayer.getDuration() == 0) {
                return 0.0d;
            } else {
                return (double)getCurrentPosition() / mediaPlayer.getDuration();
            }
        } catch (Exception e) {
        }
        return 0.0d;
    }

    /**
     * 启动进度条定时组件
     */
    public void startTimer() {
        // Only one Timer runs at a time; it fires immediately and then every 200 ms until
        // cancelTimer.
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 0, 200);
        }
    }

    //更新进度值的Timer Task
    class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            // In segment mode, position 2880 with rangeEnd 3000 leaves 120 ms, which is under 200.
            // The timer is cancelled and the end message is posted after 70 ms, rather than
            // waiting for the next tick, which would run past the end.
            if (rangeEnd > 0) {
                int position = (int) getCurrentPosition();
                if (position >= rangeEnd) {
                    //正常结束
                    cancelTimer(true);
                    Message message = new Message();
                    message.what = 1;
                    // msg.obj carries args so the handler can refresh currentArgs.
                    message.obj = args;
                    progressHandler.sendMessage(message);
                } else if (rangeEnd - position < 200) {
                    //快结束时
                    cancelTimer(false);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = args;
                    progressHandler.sendMessageDelayed(message, rangeEnd - position - 50);
                } else {
                    //正常播放时
                    Message message = new Message();
                    message.what = 2;
                    message.obj = args;
                    progressHandler.sendMessage(message);
                }
            } else {
                //普通播放时
                Message message = new Message();
                message.what = 2;
                message.obj = args;
                progressHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        cancelTimer(true);
        listener.onCompletion(getArgs());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e("audioPlay_Error", "what=" + what + ";extra=" + extra);
        listener.onError(what, extra, getArgs());
        // Returning false makes MediaPlayer call onCompletion afterwards, so listeners see onError
        // followed by onCompletion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        listener.onPrepared(getArgs());
        duration = mediaPlayer.getDuration();
        // Caches the length and marks the player ready, then starts any play() that was requested
        // before preparation finished.
        prepared = true;
        if (playRequested) {
            Log.d("onPrepared", "播放");
            play();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // A seek from playSegment cleared prepared; completing it restores the flag and resumes
        // the pending play.
        prepared = true;
        if (playRequested) {
            play();
        }
        listener.onSeekComplete(getArgs());
    }

}
