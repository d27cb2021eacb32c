package com.valnoto.yyb.framework.utils.videoPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Map;

/**
 * Video player over android.media.MediaPlayer. setUp names the source, start opens and plays it;
 * the state (IVideoPlayer.STATE_*) goes to the controller and to the state listener. A source
 * without picture (audio) is shown as a spinning disc with the cover.
 */
public class MyVideoPlayer extends FrameLayout implements IVideoPlayer, TextureView.SurfaceTextureListener {

    /**
     * Told of each state change; the other callbacks hand on the MediaPlayer's own.
     */
    public interface PlayerStateListener {
        void onStateChanged(int state);

        default void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        default void onInfo(MediaPlayer mp, int what, int extra) {
        }

        default void onError(MediaPlayer mp, int what, int extra) {
        }
    }

    private final Context context;
    private final FrameLayout container;
    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private MyAudioPlayerView audioView;
    private boolean pointerDown;
    private BaseVideoPlayerController controller;
    private PlayerStateListener listener;

    private int playerType;
    private String url;
    private Map<String, String> headers;
    private String coverPath;
    private int currentState = STATE_IDLE;
    private boolean fullScreen;
    private int videoWidth;
    private int videoHeight;

    public MyVideoPlayer(Context context) {
        this(context, null);
    }

    public MyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        container = new FrameLayout(context);
        container.setBackgroundColor(0xFF000000);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The engine to play with; 222 is the system MediaPlayer, the one this player has.
     */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setUp(String url, Map<String, String> headers) {
        setUp(url, headers, null);
    }

    /**
     * A new source needs a fresh media player, so a used player is reset first.
     */
    public void setUp(String url, Map<String, String> headers, String coverPath) {
        if (currentState != STATE_IDLE) {
            reset();
        }
        this.url = url;
        this.headers = headers;
        this.coverPath = coverPath;
    }

    public void setController(BaseVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        if (controller.getParent() != null) {
            ((ViewGroup) controller.getParent()).removeView(controller);
        }
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller.onPlayStateChanged(currentState);
    }

    public void setVideoPlayerListener(PlayerStateListener listener) {
        this.listener = listener;
    }

    /**
     * Whether start would not open the source now (the player is in use): reset first then.
     */
    public boolean needsReset() {
        return currentState != STATE_IDLE;
    }

    @Override
    public void start() {
        if (currentState != STATE_IDLE || url == null) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(onPreparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
        mediaPlayer.setOnCompletionListener(onCompletionListener);
        mediaPlayer.setOnErrorListener(onErrorListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        addTextureView();
        try {
            mediaPlayer.setDataSource(context.getApplicationContext(), Uri.parse(url), headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            setState(STATE_ERROR);
        }
    }

    @Override
    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void resume() {
        if (currentState == STATE_PAUSED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        container.removeView(textureView);
        textureView = null;
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        container.removeView(audioView);
        audioView = null;
        pointerDown = false;
        videoWidth = 0;
        videoHeight = 0;
        setState(STATE_IDLE);
    }

    /**
     * Leaves full screen and frees the media player; call when the screen goes away.
     */
    public void release() {
        if (fullScreen) {
            exitFullScreen();
        }
        reset();
    }

    @Override
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) position);
        }
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getVolume() {
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public void setVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    @Override
    public int getMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    @Override
    public boolean isPreparing() {
        return currentState == STATE_PREPARING;
    }

    @Override
    public boolean isPrepared() {
        return currentState == STATE_PREPARED;
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    @Override
    public boolean isBufferingPlaying() {
        return currentState == STATE_BUFFERING_PLAYING;
    }

    @Override
    public boolean isBufferingPaused() {
        return currentState == STATE_BUFFERING_PAUSED;
    }

    public boolean isBuffering() {
        return currentState == STATE_BUFFERING_PLAYING || currentState == STATE_BUFFERING_PAUSED;
    }

    @Override
    public boolean isError() {
        return currentState == STATE_ERROR;
    }

    @Override
    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Override
    public boolean blockTouchWhenPrepared() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Moves the picture and controller over the activity's whole content, in landscape, with the
     * status bar and action bar hidden.
     */
    public void enterFullScreen() {
        Activity activity = VideoPlayerUtil.findActivity(context);
        if (fullScreen || activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        removeView(container);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
    }

    @Override
    public void exitFullScreen() {
        Activity activity = VideoPlayerUtil.findActivity(context);
        if (!fullScreen || activity == null) {
            return;
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
    }

    private void setState(int state) {
        currentState = state;
        if (audioView != null) {
            // The pointer drops onto the disc while playing and lifts otherwise.
            boolean down = state == STATE_PLAYING;
            if (down != pointerDown) {
                pointerDown = down;
                audioView.refreshPointer();
            }
        }
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * The picture keeps the video's aspect ratio, centred in the player.
     */
    private void addTextureView() {
        textureView = new TextureView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (videoWidth > 0 && videoHeight > 0) {
                    if (width * videoHeight > height * videoWidth) {
                        width = height * videoWidth / videoHeight;
                    } else {
                        height = width * videoHeight / videoWidth;
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surfaceTexture == null) {
            surfaceTexture = texture;
            surface = new Surface(texture);
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surface);
            }
        } else {
            // Moving the view (full screen) makes a new texture; the picture stays on the first.
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Kept for the player (released in reset), so the view must not release it.
        return surfaceTexture == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    private final MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp.getVideoWidth() == 0 && mp.getVideoHeight() == 0) {
                // No picture: the cover turns on a disc instead.
                audioView = new MyAudioPlayerView(context, coverPath);
                container.addView(audioView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            setState(STATE_PREPARED);
            mp.start();
            setState(STATE_PLAYING);
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            if (textureView != null) {
                textureView.requestLayout();
            }
        }
    };

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            setState(STATE_COMPLETED);
        }
    };

    private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            setState(STATE_ERROR);
            if (listener != null) {
                listener.onError(mp, what, extra);
            }
            return true;
        }
    };

    private final MediaPlayer.OnInfoListener onInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
                    setState(STATE_BUFFERING_PAUSED);
                } else {
                    setState(STATE_BUFFERING_PLAYING);
                }
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                if (currentState == STATE_BUFFERING_PLAYING) {
                    setState(STATE_PLAYING);
                } else if (currentState == STATE_BUFFERING_PAUSED) {
                    setState(STATE_PAUSED);
                }
            }
            if (listener != null) {
                listener.onInfo(mp, what, extra);
            }
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (listener != null) {
                listener.onBufferingUpdate(mp, percent);
            }
        }
    };
}
