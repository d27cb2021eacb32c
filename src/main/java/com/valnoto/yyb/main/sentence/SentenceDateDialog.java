/*
 * Shows a bottom-anchored, full-width dialog with two NumberPickers for picking a year and a
 * month, and reports the choice to a DateSelectListener. show passes the starting year and month
 * in the arguments, and initView builds the year labels newest first, back to minYear, along with
 * the month labels that fit the chosen year. Picker positions are indexes, not values: year index
 * 0 is the current year and month index 0 is January, so onClick maps them back before calling the
 * listener and dismissing.
 */
package com.valnoto.yyb.main.sentence;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

import java.util.Calendar;

public class SentenceDateDialog extends BaseDialogFragment {

    public interface DateSelectListener {
        /**
         * month is 1-based, from 1 to 12.
         */
        void onDateSelected(int year, int month);
    }

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private DateSelectListener listener;

    private int currentYear;
    private int currentMonth;
    private String[] allMonths;
    private String[] currentYearMonths;
    private final int minYear = 2010;

    public static void show(Activity activity, int year, int month, DateSelectListener listener) {
        SentenceDateDialog fragment = new SentenceDateDialog();
        Bundle b = new Bundle();
        b.putInt("year", year);
        b.putInt("month", month);
        fragment.setArguments(b);
        // The listener is kept only in this field, not in the arguments, so onClick checks it for
        // null before calling it.
        fragment.listener = listener;
        fragment.showFragment(activity, fragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sentence_date_dialog;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initView(View view) {
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        findButton(R.id.date_save).setOnClickListener(this);
        findButton(R.id.date_cancel).setOnClickListener(this);
        yearPicker = (NumberPicker) findView(R.id.date_year);
        monthPicker = (NumberPicker) findView(R.id.date_month);
        // Blocking descendant focus keeps each picker's text field from taking focus, so values
        // are chosen by scrolling.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        yearPicker.setMinValue(0);
        monthPicker.setMinValue(0);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        if (month == 0) {
            month = currentYear;
        }

        // One label per year from the current year down to minYear, with index i holding
        // currentYear - i; for a current year Y there are Y - 2010 + 1 labels and year Y - 2 sits
        // at index 2. A year outside that range leaves pos at 0, the current year.
        String[] yearList = new String[currentYear - minYear + 1];
        int pos = 0;
        for (int y=currentYear; y>=minYear; y--) {
            yearList[currentYear - y] = y + "年";
            if (y == year) {
                pos = currentYear - y;
            }
        }

        // Displayed values are cleared before the max changes so the picker is never paired with a
        // label array whose size differs from its range.
        yearPicker.setDisplayedValues(null);
        yearPicker.setMaxValue(yearList.length - 1);
        yearPicker.setDisplayedValues(yearList);
        yearPicker.setValue(pos);
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Index 0 is the current year, which only offers the months up to now
                if (newVal == 0) {
                    // On the current year the list stops at the current month, so a month past it
                    // would fall outside the shorter list and is reset to January first.
                    if (monthPicker.getValue() > currentMonth) {
                        monthPicker.setValue(0);
                    }
                    monthPicker.setDisplayedValues(null);
                    monthPicker.setMaxValue(currentYearMonths.length - 1);
                    monthPicker.setDisplayedValues(currentYearMonths);
                    monthPicker.setWrapSelectorWheel(false);
                } else if (oldVal == 0) {
                    monthPicker.setDisplayedValues(null);
                    monthPicker.setMaxValue(allMonths.length - 1);
                    monthPicker.setDisplayedValues(allMonths);
                    monthPicker.setWrapSelectorWheel(false);
                }
            }
        });

        // Calendar.MONTH is 0-based, so a currentMonth of 4 gives five labels, 1月 to 5月, while
        // allMonths always holds twelve.
        allMonths = new String[12];
        currentYearMonths = new String[currentMonth + 1];
        for (int m=0; m<12; m++) {
            allMonths[m] = (m + 1) + "月";
            if (m <= currentMonth) {
                currentYearMonths[m] = (m + 1) + "月";
            }
        }
        monthPicker.setDisplayedValues(null);
        // The starting month list follows the starting year: the short list when pos is 0,
        // otherwise all twelve.
        monthPicker.setMaxValue((pos == 0 ? currentYearMonths : allMonths).length - 1);
        monthPicker.setDisplayedValues(pos == 0 ? currentYearMonths : allMonths);
        // month arrives 1-based and becomes a 0-based index; a month of 0 or less selects index 0.
        monthPicker.setValue(month>0?month-1:0);
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setWrapSelectorWheel(false);
    }

    @Override
    public int getAnimStyle() {
        return R.style.dialogUpDownAnim;
    }

    @Override
    public void resizeDialog() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Stretches the window to the full screen width and lets its height follow the
            // content.
            dialog.getWindow().setLayout(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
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
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_save:
                // Undoes the index mapping: year index 2 gives currentYear - 2, and month index 4
                // gives month 5.
                int year = currentYear - yearPicker.getValue();
                int month = monthPicker.getValue() + 1;
                if (listener != null) {
                    listener.onDateSelected(year, month);
                }
                dismissSelf();
                break;
            case R.id.date_cancel:
                dismissSelf();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        return dialog;
    }

}
