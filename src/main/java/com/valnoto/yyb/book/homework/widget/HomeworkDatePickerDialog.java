package com.valnoto.yyb.book.homework.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.HomeworkLayoutActivity;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

import java.util.Calendar;

/**
 * Picks a date and time for a homework's start (which = Calendar.AM) or end, no earlier than
 * minTime. The choice goes to HomeworkLayoutActivity.applyPickedDate; a picked start also marks the
 * start as chosen.
 */
public class HomeworkDatePickerDialog extends BaseDialogFragment {

    private DatePicker datePicker;
    private TimePicker timePicker;

    public static HomeworkDatePickerDialog newInstance(long minTime, long time, int which) {
        HomeworkDatePickerDialog dialog = new HomeworkDatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("minTime", minTime);
        bundle.putLong("time", time);
        bundle.putInt("which", which);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_homework_date_picker;
    }

    @Override
    protected void initView(View view) {
        datePicker = (DatePicker) findView(R.id.date_picker);
        timePicker = (TimePicker) findView(R.id.time_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getArguments().getLong("time"));
        datePicker.setMinDate(getArguments().getLong("minTime") - 1000);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        findButton(R.id.btn_sure).setOnClickListener(this);
        findButton(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                Calendar calendar = Calendar.getInstance();
                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                        timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                if (calendar.getTimeInMillis() < getArguments().getLong("minTime")) {
                    showError("不能早于" + (getArguments().getInt("which") == Calendar.AM ? "当前时间" : "发布时间"));
                    break;
                }
                int which = getArguments().getInt("which");
                HomeworkLayoutActivity layoutActivity = (HomeworkLayoutActivity) activity;
                layoutActivity.applyPickedDate(calendar, which);
                if (which == Calendar.AM) {
                    layoutActivity.onApplySuccess();
                }
                dismissSelf();
                break;
            case R.id.btn_cancel:
                dismissSelf();
                break;
        }
    }
}
