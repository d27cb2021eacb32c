package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * The row of one option: checkable by the grid it sits in, and fixed once it is read-only.
 */
public class ExerciseOptionView extends LinearLayout implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;
    private boolean readonly;

    public ExerciseOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    @Override
    public void setChecked(boolean checked) {
        if (readonly) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            // The state set ends with the free slot asked for above.
            int i = state.length - 1;
            while (i > 0 && state[i - 1] == 0) {
                i--;
            }
            state[i] = CHECKED_STATE_SET[0];
        }
        return state;
    }
}
