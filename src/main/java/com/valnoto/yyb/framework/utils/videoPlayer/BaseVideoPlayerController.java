/*
 * Abstract overlay that turns touches on itself into player commands: a double tap toggles pause
 * and resume, a horizontal drag seeks, and a vertical drag sets window brightness on the left half
 * or player volume on the right half. onTouch first filters by player state, then checks for a
 * double tap on ACTION_DOWN, locks into one gesture on ACTION_MOVE once the finger passes 80 px,
 * and commits or hides it on ACTION_UP or ACTION_CANCEL. A Timer posts updateProgress to the UI
 * thread every 300 ms; a seek gesture stops it and restarts it after seeking. setNiceVideoPlayer
 * has to be called before any touch, since onTouch uses player directly.
 */
package com.valnoto.yyb.framework.utils.videoPlayer;

import android.content.Context;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.sina.weibo.sdk.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 普通视频播放控制器（播放、暂停、快进、改变亮度、改变声音）
 */
public abstract class BaseVideoPlayerController extends FrameLayout implements View.OnTouchListener {
    protected IVideoPlayer player;
    private Context context;

    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * Gesture state for the current touch sequence, reset on each ACTION_DOWN that is not a double
     * tap.
     */
    private float downX;
    private float downY;
    private boolean isSeeking;
    private boolean isChangingVolume;
    private boolean isChangingBrightness;
    private long startPosition;
    private long seekPosition;
    private int startVolume;
    private int startBrightness;

    /**
     * Copies made with MotionEvent.obtain, because the framework reuses the event objects it
     * passes in.
     */
    private MotionEvent lastTouchDown;
    private MotionEvent lastTouchUp;
    //双击间隔
    private final int DOUBLE_TAP_TIMEOUT = 200;


    public BaseVideoPlayerController(Context context) {
        super(context);
        this.context = context;
        setOnTouchListener(this);
    }

    /**
     * 开始更新进度的计时器
     */
    protected void startProgressTimer() {
        // Any running timer is cancelled first, so repeated calls never stack timers; a cancelled
        // Timer or TimerTask cannot be scheduled again, hence the new instances.
        cancelProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so the update is posted to the
                    // view's UI thread.
                    BaseVideoPlayerController.this.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        progressTimer.schedule(progressTask, 0, 300);
    }

    /**
     * 取消更新进度的计时器
     */
    protected void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    protected abstract void updateProgress();

    protected abstract void hideSeekView();

    protected abstract void hideVolumeView();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With blocking on, the prepared state also rejects touches; otherwise a prepared player
        // accepts gestures. Rejected touches hide all three gesture views.
        if (player.blockTouchWhenPrepared()) {
            if (player.isIdle() || player.isError() || player.isPreparing() || player.isPrepared() || player.isCompleted()) {
                hideSeekView();
                hideBrightnessView();
                hideVolumeView();
                return false;
            }
        } else {
            if (player.isIdle() || player.isError() || player.isPreparing() || player.isCompleted()) {
                hideSeekView();
                hideBrightnessView();
                hideVolumeView();
                return false;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A double tap needs a stored down and up from an earlier tap; it is consumed
                // without starting any gesture.
                if (lastTouchUp != null && lastTouchDown != null && isDoubleTap(lastTouchDown, lastTouchUp, event)) {
                    if (player.isPlaying() || player.isBufferingPlaying()) {
                        showToast("暂停");
                        player.pause();
                    } else if (player.isPaused()||player.isBufferingPaused()) {
                        showToast("播放");
                        player.resume();
                    }
                    return true;
                } else {
                    // The down is recorded even when gestures are disabled, so double taps still
                    // work.
                    lastTouchDown = MotionEvent.obtain(event);
                    if (!player.isGestureEnabled()) {
                        return false;
                    }
                    downX = x;
                    downY = y;
                    isSeeking = false;
                    isChangingVolume = false;
                    isChangingBrightness = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!player.isGestureEnabled()) {
                    return false;
                }
                float deltaX = x - downX;
                float deltaY = y - downY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // Only one gesture is chosen per touch. The horizontal threshold is checked first,
                // so a diagonal move past 80 px on both axes becomes a seek.
                if (!isSeeking && !isChangingVolume && !isChangingBrightness) {
                    if (absDeltaX >= 80) {
                        cancelProgressTimer();
                        isSeeking = true;
                        startPosition = player.getCurrentPosition();
                    } else if (absDeltaY >= 80) {
                        if (downX < getWidth() * 0.5f) {
                            // 左侧改变亮度
                            isChangingBrightness = true;
                            try {
                                // The system setting is 0–255; a window override of 0 or more
                                // (negative means none) replaces it, scaled by 255.
                                startBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                                float windowBrightness = VideoPlayerUtil.findActivity(context).getWindow().getAttributes().screenBrightness;
                                if (windowBrightness >= 0) {
                                    startBrightness = (int) (windowBrightness * 255);
                                }
                            } catch (Settings.SettingNotFoundException e) {
                                e.printStackTrace();
                                // On failure no gesture is set, so the next move tries the
                                // thresholds again.
                                isChangingBrightness = false;
                                LogUtil.e("获取当前亮度失败", e.getMessage());
                            }
                        } else {
                            // 右侧改变声音
                            isChangingVolume = true;
                            startVolume = player.getVolume();
                        }
                    }
                }
                if (isSeeking) {
                    long duration = player.getDuration();
                    // Example: duration 60000, width 1000, startPosition 10000 and a drag of +250
                    // give 25000. It is clamped to 0..duration and reported as (int)(25000 × 100 /
                    // 60000) = 41 percent.
                    long toPosition = (long) (startPosition + (duration * deltaX / getWidth()));
                    seekPosition = Math.max(0, Math.min(duration, toPosition));
                    int newPosition = (int) (seekPosition * 100f / duration);
                    onProgressChanged(duration, newPosition);
                }
                if (isChangingBrightness) {
                    // Screen y grows downward, so the sign is flipped to make an upward drag
                    // brighter.
                    deltaY = -deltaY;
                    // A drag over one third of the height spans the full 255 range. Example:
                    // height 900 and 150 up add 127.5. The result is clamped to 1–255, then scaled
                    // to 0–1 for the window.
                    float newBrightness = 255f * deltaY * 3 / getHeight() + startBrightness;
                    newBrightness = Math.max(1f, Math.min(newBrightness, 255f));
                    float brightness = newBrightness / 255f;

                    Window window = VideoPlayerUtil.findActivity(context).getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = brightness;
                    VideoPlayerUtil.findActivity(context).getWindow().setAttributes(lp);

                    int newBrightnessPercentage = (int) (brightness * 100);
                    onBrightnessChanged(newBrightnessPercentage);
                }
                if (isChangingVolume) {
                    // Only one of the brightness and volume flags is set, so deltaY is flipped
                    // once per move.
                    deltaY = -deltaY;
                    int maxVolume = player.getMaxVolume();
                    // Example: maxVolume 15, height 900 and 300 up give +15; the cast truncates
                    // toward zero, and the result is clamped to 0..maxVolume.
                    int deltaVolume = (int) (maxVolume * deltaY * 3 / getHeight());
                    int newVolume = startVolume + deltaVolume;
                    newVolume = Math.max(0, Math.min(maxVolume, newVolume));
                    player.setVolume(newVolume);
                    int newVolumePercentage = (int) (newVolume * 100f / maxVolume);
                    onVolumeChanged(newVolumePercentage);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Stored on every release before the gesture check, for the next double-tap test.
                lastTouchUp = MotionEvent.obtain(event);
                if (!player.isGestureEnabled()) {
                    return false;
                }
                if (isSeeking) {
                    // The seek is applied only on release; during the drag only the preview is
                    // updated.
                    player.seekTo(seekPosition);
                    hideSeekView();
                    startProgressTimer();
                    return true;
                }
                if (isChangingBrightness) {
                    hideBrightnessView();
                    return true;
                }
                if (isChangingVolume) {
                    hideVolumeView();
                    return true;
                }
                break;
        }
        return false;
    }

    protected abstract void onBrightnessChanged(int newBrightnessPercentage);

    protected abstract void hideBrightnessView();

    protected abstract void onVolumeChanged(int newVolumePercentage);

    protected abstract void onProgressChanged(long duration, int newPosition);

    protected abstract void onBatteryChanged(int percentage);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void showToast(String msg);

    protected abstract void onRestart();

    /**
     * 设置控制器和播放器绑定
     */
    public void setNiceVideoPlayer(IVideoPlayer player) {
        this.player = player;
    }

    private boolean isDoubleTap(MotionEvent lastTouchDown, MotionEvent lastTouchUp, MotionEvent currentTouchDown) {
        // Requires at most 200 ms since the last up and a squared distance under 10000, i.e. less
        // than 100 px from the up position.
        if (currentTouchDown.getEventTime() - lastTouchUp.getEventTime() <= DOUBLE_TAP_TIMEOUT) {
            int deltaX = (int) lastTouchUp.getX() - (int) currentTouchDown.getX();
            int deltaY = (int) lastTouchUp.getY() - (int) currentTouchDown.getY();
            return deltaX * deltaX + deltaY * deltaY < 10000;
        }
        return false;
    }

}
