/*
 * Defines the playback contract that PlayerDelegate and AudioPlayer implement: loading a source,
 * play, pause, stop, segment playback with positions in milliseconds, and per-player args passed
 * back to listener callbacks.
 */
package com.valnoto.yyb.framework.utils.audio;

import android.content.Context;

public interface Player {

    void setInterval(int ms);

    void playSegment(int start, int end);

    void initialize(Context context, PlayerListener listener, Object... args);
    void initializeWithSource(Context context, String filePath, PlayerListener listener, boolean startImmediately, Object... args);

    void setSource(String source);
    void setArgs(Object ... args);
    Object[] getArgs();
    int getDuration();
    void seekTo(int position);
    String getSource();

    void play();
    void pause();
    void stop();
    void release();
    boolean isPlaying();

    long getMediaDuration();
    long getCurrentPosition();

}
