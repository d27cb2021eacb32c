package com.valnoto.yyb.point.sign;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar of the sign screen: one row per week, signed days ("yyyy-MM-dd") marked.
 */
public class SignCalendar extends LinearLayout {
    private Calendar month = Calendar.getInstance();
    private List<String> signedDates = new ArrayList<>();
    private OnDateChangedListener listener;

    public interface OnDateChangedListener {
        void onDateChanged(int year, int month);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth();
    }

    /**
     * monthOffset moves the month on view from the current one (0 keeps it).
     */
    public void setSignedDates(List<String> dates, int monthOffset) {
        signedDates = dates;
        month.add(Calendar.MONTH, monthOffset);
        showMonth();
    }

    public int getCalendarYear() {
        return month.get(Calendar.YEAR);
    }

    public int getCalendarMonth() {
        return month.get(Calendar.MONTH) + 1;
    }

    public void setOnCalendarDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    public void showPreviousMonth() {
        month.add(Calendar.MONTH, -1);
        showMonth();
    }

    public void showNextMonth() {
        month.add(Calendar.MONTH, 1);
        showMonth();
    }

    private void showMonth() {
        removeAllViews();
        int firstDay = month.get(Calendar.DAY_OF_WEEK) - 1;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int cell = 0; cell < firstDay + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            if (cell >= firstDay) {
                int day = cell - firstDay + 1;
                dayView.setText(String.valueOf(day));
                String date = String.format(Locale.US, "%04d-%02d-%02d", getCalendarYear(), getCalendarMonth(), day);
                if (signedDates.contains(date)) {
                    dayView.setTextColor(Color.WHITE);
                    dayView.setBackgroundColor(Color.rgb(0xFF, 0x98, 0x00));
                }
            }
            row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (listener != null) {
            listener.onDateChanged(getCalendarYear(), getCalendarMonth());
        }
    }
}
