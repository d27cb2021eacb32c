package com.valnoto.yyb.book.listenExercise;

import android.os.Bundle;

/**
 * A true-or-false question (type "3"): its options (right / wrong) are chosen like a text
 * question's.
 */
public class ListenExerciseJudgeItemFragment extends ListenExerciseTxtItemFragment {

    public static ListenExerciseJudgeItemFragment newInstance(ListenExercise exercise, boolean viewMode) {
        Bundle args = new Bundle();
        args.putSerializable("listenExercise", exercise);
        args.putSerializable("viewMode", viewMode);
        ListenExerciseJudgeItemFragment fragment = new ListenExerciseJudgeItemFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
