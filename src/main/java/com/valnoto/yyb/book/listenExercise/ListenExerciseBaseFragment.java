package com.valnoto.yyb.book.listenExercise;

import android.support.v4.app.Fragment;

/**
 * A question page of a listening exercise: it gives the user's answer as a key, reacts when the
 * title audio stops, and shows whether the title audio is playing.
 */
public abstract class ListenExerciseBaseFragment extends Fragment {

    public abstract String getUserSelectionKey();

    public abstract void onPlayStopped();

    public abstract void setPlaying(boolean playing);
}
