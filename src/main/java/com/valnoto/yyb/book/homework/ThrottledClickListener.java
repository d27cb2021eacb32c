/*
 * Drops any click that comes within 1000 ms of the last accepted one and passes the rest to
 * onSingleClick; each listener instance keeps its own timestamp, starting at 0, so the first click
 * always passes.
 */
package com.valnoto.yyb.book.homework;

import android.view.View;

import java.util.Calendar;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    protected abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }
}
