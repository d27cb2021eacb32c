package com.valnoto.yyb.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider after every item of a list: orientation 0 puts a horizontal line under each
 * item, 1 a vertical line at its right. The divider is the theme's list divider, a solid colour
 * or a drawable; margin insets it at both ends.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int HORIZONTAL = 0;

    private final int orientation;
    private final Drawable divider;
    private final int size;
    private final int margin;

    /**
     * Divider from the theme's android:listDivider, as thick as its drawable.
     */
    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        int intrinsic = divider == null ? 1
                : (orientation == HORIZONTAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth());
        this.size = intrinsic > 0 ? intrinsic : 1;
        this.margin = 0;
    }

    /**
     * Solid line of the given thickness (px) and colour value.
     */
    public DividerItemDecoration(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.divider = new ColorDrawable(color);
        this.size = size;
        this.margin = 0;
    }

    /**
     * Drawable resource drawn size px thick, inset by margin px at both ends.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId, int size, int margin) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableId);
        this.size = size;
        this.margin = margin;
    }

    /**
     * Solid line of the given thickness (px) in a colour resource, inset by marginDp at both ends.
     */
    public DividerItemDecoration(Context context, int orientation, int size, int colorId, double marginDp) {
        this.orientation = orientation;
        this.divider = new ColorDrawable(ContextCompat.getColor(context, colorId));
        this.size = size;
        this.margin = (int) (marginDp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == HORIZONTAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == HORIZONTAL) {
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(child.getLeft() + margin, top, child.getRight() - margin, top + size);
            } else {
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, child.getTop() + margin, left + size, child.getBottom() - margin);
            }
            divider.draw(c);
        }
    }
}
