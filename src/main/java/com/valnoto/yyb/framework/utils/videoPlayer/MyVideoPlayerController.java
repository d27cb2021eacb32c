package com.valnoto.yyb.framework.utils.videoPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.Locale;

/**
 * The player's controls: cover, title and close at the top, play/pause, time and seek bar at
 * the bottom, a start button before playing, and loading, error and "play again" views. A tap
 * shows or hides the top and bottom bars while a video is on.
 */
public class MyVideoPlayerController extends BaseVideoPlayerController implements View.OnClickListener {

    public interface VideoControllerListener {
        void onClose();
    }

    private final ImageView image;
    private final TextView title;
    private final TextView battery;
    private final LinearLayout top;
    private final LinearLayout bottom;
    private final ImageView restartPause;
    private final TextView position;
    private final SeekBar seek;
    private final TextView duration;
    private final ImageView start;
    private final ProgressBar loading;
    private final TextView changeText;
    private final LinearLayout error;
    private final LinearLayout completed;
    private VideoControllerListener listener;
    private boolean barsVisible = true;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            onBatteryChanged(scale > 0 ? level * 100 / scale : 0);
        }
    };

    public MyVideoPlayerController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_player_controller, this, true);
        image = (ImageView) findViewById(R.id.vp_image);
        title = (TextView) findViewById(R.id.vp_title);
        battery = (TextView) findViewById(R.id.vp_battery);
        top = (LinearLayout) findViewById(R.id.vp_top);
        bottom = (LinearLayout) findViewById(R.id.vp_bottom);
        restartPause = (ImageView) findViewById(R.id.vp_restart_pause);
        position = (TextView) findViewById(R.id.vp_position);
        seek = (SeekBar) findViewById(R.id.vp_seek);
        duration = (TextView) findViewById(R.id.vp_duration);
        start = (ImageView) findViewById(R.id.vp_start);
        loading = (ProgressBar) findViewById(R.id.vp_loading);
        changeText = (TextView) findViewById(R.id.vp_change_text);
        error = (LinearLayout) findViewById(R.id.vp_error);
        completed = (LinearLayout) findViewById(R.id.vp_completed);

        findViewById(R.id.vp_back).setOnClickListener(this);
        findViewById(R.id.vp_retry).setOnClickListener(this);
        findViewById(R.id.vp_replay).setOnClickListener(this);
        start.setOnClickListener(this);
        restartPause.setOnClickListener(this);
        setOnClickListener(this);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player.isBufferingPaused() || player.isPaused()) {
                    player.resume();
                }
                player.seekTo(player.getDuration() * seekBar.getProgress() / 100);
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * Cover picture from a drawable resource; 0 clears it.
     */
    public void setImage(int resId) {
        image.setImageResource(resId);
    }

    /**
     * Cover picture from an address.
     */
    public void setImage(String url) {
        ImageLoader2.loadImage(image, url);
    }

    public void setOnVideoPlayerControllerListener(VideoControllerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vp_back) {
            if (player.isFullScreen()) {
                player.exitFullScreen();
            } else if (listener != null) {
                listener.onClose();
            }
        } else if (v == start) {
            if (player.isIdle()) {
                player.start();
            }
        } else if (v == restartPause) {
            if (player.isPlaying() || player.isBufferingPlaying()) {
                player.pause();
            } else if (player.isPaused() || player.isBufferingPaused()) {
                player.resume();
            }
        } else if (v.getId() == R.id.vp_retry || v.getId() == R.id.vp_replay) {
            onRestart();
        } else if (v == this) {
            if (player.isPlaying() || player.isPaused() || player.isBufferingPlaying() || player.isBufferingPaused()) {
                setBarsVisible(!barsVisible);
            }
        }
    }

    private void setBarsVisible(boolean visible) {
        barsVisible = visible;
        top.setVisibility(visible ? VISIBLE : GONE);
        bottom.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case IVideoPlayer.STATE_IDLE:
                cancelProgressTimer();
                image.setVisibility(VISIBLE);
                start.setVisibility(VISIBLE);
                loading.setVisibility(GONE);
                error.setVisibility(GONE);
                completed.setVisibility(GONE);
                setBarsVisible(true);
                bottom.setVisibility(GONE);
                seek.setProgress(0);
                position.setText(formatTime(0));
                duration.setText(formatTime(0));
                break;
            case IVideoPlayer.STATE_PREPARING:
                image.setVisibility(VISIBLE);
                start.setVisibility(GONE);
                loading.setVisibility(VISIBLE);
                error.setVisibility(GONE);
                completed.setVisibility(GONE);
                break;
            case IVideoPlayer.STATE_PREPARED:
                startProgressTimer();
                break;
            case IVideoPlayer.STATE_PLAYING:
            case IVideoPlayer.STATE_BUFFERING_PLAYING:
                image.setVisibility(GONE);
                start.setVisibility(GONE);
                loading.setVisibility(playState == IVideoPlayer.STATE_PLAYING ? GONE : VISIBLE);
                restartPause.setImageResource(R.drawable.icon_video_pause);
                setBarsVisible(barsVisible);
                startProgressTimer();
                break;
            case IVideoPlayer.STATE_PAUSED:
            case IVideoPlayer.STATE_BUFFERING_PAUSED:
                loading.setVisibility(playState == IVideoPlayer.STATE_PAUSED ? GONE : VISIBLE);
                restartPause.setImageResource(R.drawable.icon_video_play);
                setBarsVisible(true);
                cancelProgressTimer();
                break;
            case IVideoPlayer.STATE_ERROR:
                cancelProgressTimer();
                loading.setVisibility(GONE);
                setBarsVisible(false);
                top.setVisibility(VISIBLE);
                error.setVisibility(VISIBLE);
                break;
            case IVideoPlayer.STATE_COMPLETED:
                cancelProgressTimer();
                loading.setVisibility(GONE);
                image.setVisibility(VISIBLE);
                setBarsVisible(false);
                top.setVisibility(VISIBLE);
                completed.setVisibility(VISIBLE);
                break;
        }
    }

    @Override
    protected void onRestart() {
        player.reset();
        player.start();
    }

    @Override
    protected void updateProgress() {
        long current = player.getCurrentPosition();
        long total = player.getDuration();
        seek.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        position.setText(formatTime(current));
        duration.setText(formatTime(total));
    }

    @Override
    protected void onProgressChanged(long duration, int newPosition) {
        changeText.setVisibility(VISIBLE);
        long newTime = duration * newPosition / 100;
        changeText.setText(formatTime(newTime) + " / " + formatTime(duration));
        seek.setProgress(newPosition);
        position.setText(formatTime(newTime));
    }

    @Override
    protected void hideSeekView() {
        changeText.setVisibility(GONE);
    }

    @Override
    protected void onBrightnessChanged(int newBrightnessPercentage) {
        changeText.setVisibility(VISIBLE);
        changeText.setText(getResources().getString(R.string.video_brightness, newBrightnessPercentage));
    }

    @Override
    protected void hideBrightnessView() {
        changeText.setVisibility(GONE);
    }

    @Override
    protected void onVolumeChanged(int newVolumePercentage) {
        changeText.setVisibility(VISIBLE);
        changeText.setText(getResources().getString(R.string.video_volume, newVolumePercentage));
    }

    @Override
    protected void hideVolumeView() {
        changeText.setVisibility(GONE);
    }

    @Override
    protected void onBatteryChanged(int percentage) {
        battery.setText(percentage + "%");
    }

    @Override
    protected void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(batteryReceiver);
    }

    /**
     * Milliseconds as mm:ss, or h:mm:ss from an hour on.
     */
    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
