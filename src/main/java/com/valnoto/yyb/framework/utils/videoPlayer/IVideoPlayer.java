package com.valnoto.yyb.framework.utils.videoPlayer;

/**
 * What a controller can ask of and do with its video player.
 */
public interface IVideoPlayer {

    int STATE_ERROR = -1;
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PREPARED = 2;
    int STATE_PLAYING = 3;
    int STATE_PAUSED = 4;
    int STATE_BUFFERING_PLAYING = 5;
    int STATE_BUFFERING_PAUSED = 6;
    int STATE_COMPLETED = 7;

    /**
     * Opens the source set up and plays it; only from the idle state.
     */
    void start();

    void pause();

    void resume();

    /**
     * Drops the media player; the player is idle again and start opens the source anew.
     */
    void reset();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    int getVolume();

    void setVolume(int volume);

    int getMaxVolume();

    boolean isIdle();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isBufferingPlaying();

    boolean isBufferingPaused();

    boolean isError();

    boolean isCompleted();

    boolean isFullScreen();

    void exitFullScreen();

    /**
     * Whether drags over the controller seek, change volume and brightness.
     */
    boolean isGestureEnabled();

    /**
     * Whether touches are also ignored in the prepared state (not only idle, preparing, error,
     * completed).
     */
    boolean blockTouchWhenPrepared();
}
