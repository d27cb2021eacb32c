package com.valnoto.yyb.framework.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.valnoto.yyb.R;

/**
 * The like ("praise") icon: checked shows the filled icon; checking it with animation makes it
 * pop (grow and shrink back).
 */
public class PraiseView extends AppCompatImageView implements Checkable {

    private boolean checked;

    public PraiseView(Context context) {
        this(context, null);
    }

    public PraiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.icon_praise);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        this.checked = checked;
        setImageResource(checked ? R.drawable.icon_praise_checked : R.drawable.icon_praise);
        if (animate) {
            animate().cancel();
            setScaleX(1f);
            setScaleY(1f);
            animate().scaleX(1.4f).scaleY(1.4f).setDuration(150).withEndAction(new Runnable() {
                @Override
                public void run() {
                    animate().scaleX(1f).scaleY(1f).setDuration(150);
                }
            });
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
