/*
 * Implements every PlayerListener callback with an empty body, so handing it to a player where a
 * listener is required makes progress, error, preparation, seek and playback state events do
 * nothing.
 */
package com.valnoto.yyb.book.grounding;

import com.valnoto.yyb.framework.utils.audio.PlayerListener;

public class NoOpLogger implements PlayerListener {
    @Override
    public void onProgress(int pos, double per, Object... obj) {

    }

    @Override
    public void onError(int what, int extra, Object... obj) {

    }

    @Override
    public void onPrepared(Object... obj) {

    }

    @Override
    public void onSeekComplete(Object... obj) {

    }

    @Override
    public void onStart(Object... obj) {

    }

    @Override
    public void onPause(Object... obj) {

    }

    @Override
    public void onStop(Object... obj) {

    }

    @Override
    public void onCompletion(Object... obj) {

    }
}
