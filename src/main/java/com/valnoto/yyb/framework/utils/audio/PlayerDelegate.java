/*
 * Forwards every Player call to an AudioPlayer it creates itself, so callers depend only on the
 * Player interface. The two constructors mirror initialize and initializeWithSource. Each of those
 * builds a new AudioPlayer, replaces the held one with it and then sets it up. All other methods
 * pass straight through and return the inner player's results.
 */
package com.valnoto.yyb.framework.utils.audio;

import android.content.Context;

public class PlayerDelegate implements Player {
    /**
     * Set by whichever constructor runs, so it is non-null for every later call.
     */
    private Player player;

    public PlayerDelegate(Context context, PlayerListener listener, Object... args) {
        initialize(context, listener, args);
    }

    public PlayerDelegate(Context context, String filePath, PlayerListener listener, boolean startImmediately, Object... args) {
        initializeWithSource(context, filePath, listener, startImmediately, args);
    }

    @Override
    public void setInterval(int interval) {
        player.setInterval(interval);
    }

    @Override
    public void playSegment(int start, int end) {
        player.playSegment(start, end);
    }

    @Override
    public void initialize(Context context, PlayerListener listener, Object... args) {
        // Each call creates a fresh AudioPlayer, so the listener and args from an earlier
        // initialize no longer apply to calls made through this delegate.
        player = new AudioPlayer();
        player.initialize(context, listener, args);
    }

    @Override
    public void initializeWithSource(Context context, String filePath, PlayerListener listener, boolean startImmediately, Object... args) {
        player = new AudioPlayer();
        // With startImmediately true, the inner player begins playing as soon as it is prepared.
        player.initializeWithSource(context, filePath, listener, startImmediately, args);
    }

    @Override
    public void setSource(String source) {
        player.setSource(source);
    }

    @Override
    public void setArgs(Object... args) {
        player.setArgs(args);
    }

    @Override
    public Object[] getArgs() {
        return player.getArgs();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public String getSource() {
        return player.getSource();
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public long getMediaDuration() {
        return player.getMediaDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }


}
