/*
 * Builds the sign-in screen. It binds the day and score texts, the SignCalendar and the sign
 * button, and marks a fixed list of dates as signed on the calendar. It also links the previous
 * and next arrows to month navigation. A year-and-month header is set once from the calendar, then
 * kept in step by the calendar's date-changed listener.
 */
package com.valnoto.yyb.point.sign;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SignActivity extends BaseActivity {
    private TextView mainDayText;
    private TextView scoreText;
    private SignCalendar calendar;
    private Button signButton;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sign;
    }
    @Override
    protected void initViews() {
        setTitle2("签到");
        mainDayText = getTextView(R.id.activity_main_tv_main_day);
        scoreText = getTextView(R.id.activity_main_tv_score);
        // The view is cast to SignCalendar, so the layout must hold that type under this id.
        calendar = (SignCalendar) findCachedView(R.id.activity_main_cv);
        signButton = getButton(R.id.activity_main_btn_sign);
        // The click listener is attached only when the layout provides the button.
        if (signButton != null)
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        List<String> signedList = new ArrayList<>();
        signedList.add("2017-02-02");
        signedList.add("2017-03-02");
        signedList.add("2017-03-05");
        signedList.add("2017-03-16");
        signedList.add("2017-03-17");
        calendar.setSignedDates(signedList,0);
        // The activity itself handles both arrow clicks in onClick below.
        findCachedView(R.id.pre_month).setOnClickListener(this);
        findCachedView(R.id.next_month).setOnClickListener(this);
        // Sets the header from the calendar's current month, because the listener below only
        // updates it on later changes.
        getTextView(R.id.date_tv).setText(calendar.getCalendarYear()+"年"+calendar.getCalendarMonth()+"月");
        calendar.setOnCalendarDateChangedListener(new SignCalendar.OnDateChangedListener() {
            @Override
            public void onDateChanged(int year, int month) {
                getTextView(R.id.date_tv).setText(year+"年"+month+"月");
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // Only the two arrow ids move the calendar, and any other clicked view is ignored.
        switch (view.getId()){
            case R.id.pre_month:
                calendar.showPreviousMonth();
                break;
            case R.id.next_month:
                calendar.showNextMonth();
                break;
        }
    }
}
