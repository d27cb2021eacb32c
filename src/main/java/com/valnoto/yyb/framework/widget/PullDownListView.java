package com.valnoto.yyb.framework.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull down to refresh (SwipeRefreshLayout) and pull up to load more: when the list inside can
 * scroll no further down and the user drags upwards (or a fling reaches the end), the load
 * listener is called once; setLoading(false) allows the next call. Views added beside the list
 * (the empty view) fill the same area.
 */
public class PullDownListView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;
    private final int touchSlop;
    private float downY;
    private View listView;

    public PullDownListView(Context context) {
        this(context, null);
    }

    public PullDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Child 0 is the refresh circle, child 1 the list; SwipeRefreshLayout lays out only those.
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
        if (listView == null && getChildCount() > 1) {
            listView = getChildAt(1);
            if (listView instanceof RecyclerView) {
                ((RecyclerView) listView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0) {
                            loadIfAtEnd();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - event.getRawY() > touchSlop) {
                    loadIfAtEnd();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void loadIfAtEnd() {
        if (onLoadListener == null || loading || isRefreshing() || listView == null) {
            return;
        }
        if (!listView.canScrollVertically(1)) {
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
