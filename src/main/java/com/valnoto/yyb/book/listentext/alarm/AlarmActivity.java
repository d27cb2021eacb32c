package com.valnoto.yyb.book.listentext.alarm;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TimePicker;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.listentext.model.ListenTextPresenter;
import com.valnoto.yyb.book.listentext.model.ListenTextView;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习闹钟: the alarms with their switches, and an editor (time and days of the week) that adds a
 * new alarm or, after an alarm is tapped, saves that one. A long press deletes an alarm.
 */
public class AlarmActivity extends BaseActivity<ListenTextPresenter> implements ListenTextView, AlarmAdapter.AlarmSwitchListener {
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private List<AlarmItem> alarms = new ArrayList<>();
    private List<AlarmWeekItem> weekItems = new ArrayList<>();
    private AlarmAdapter alarmAdapter;
    private AlarmWeekAdapter weekAdapter;
    private TimePicker timePicker;
    private AlarmItem editing;

    public static Intent newIntent(Context context) {
        return new Intent(context, AlarmActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm;
    }

    @Override
    protected int getTitleResId() {
        return R.string.study_alarm;
    }

    @Override
    protected void initViews() {
        presenter = new ListenTextPresenter(this, this);
        timePicker = (TimePicker) findViewById(R.id.alarm_time_picker);
        timePicker.setIs24HourView(true);
        for (String name : WEEK_NAMES) {
            weekItems.add(new AlarmWeekItem(name, false));
        }
        weekAdapter = new AlarmWeekAdapter(this, weekItems);
        getRecyclerView(R.id.alarm_week_list).setLayoutManager(new GridLayoutManager(this, 7));
        getRecyclerView(R.id.alarm_week_list).setAdapter(weekAdapter);

        alarmAdapter = new AlarmAdapter(this, alarms, this);
        alarmAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                edit(alarms.get(position));
            }
        });
        alarmAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                AlarmItem item = alarms.get(position);
                item.setEnable(false);
                presenter.updateAlarm(item);
                presenter.deleteAlarm(item.getId());
                edit(null);
                presenter.loadAlarms();
            }
        });
        getRecyclerView(R.id.alarm_list).setLayoutManager(new LinearLayoutManager(this));
        getRecyclerView(R.id.alarm_list).setAdapter(alarmAdapter);
        getButton(R.id.alarm_save).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        presenter.loadAlarms();
    }

    private void edit(AlarmItem item) {
        editing = item;
        if (item != null) {
            timePicker.setCurrentHour(item.getHour());
            timePicker.setCurrentMinute(item.getMinutes());
        }
        for (int i = 0; i < weekItems.size(); i++) {
            weekItems.get(i).setChecked(false);
        }
        if (item != null && item.getWeeks() != null) {
            for (int week : item.getWeeks()) {
                weekItems.get(week).setChecked(true);
            }
        }
        weekAdapter.notifyDataSetChanged();
    }

    private int[] checkedWeeks() {
        List<Integer> checked = new ArrayList<>();
        for (int i = 0; i < weekItems.size(); i++) {
            if (weekItems.get(i).isChecked()) {
                checked.add(i);
            }
        }
        int[] weeks = new int[checked.size()];
        for (int i = 0; i < weeks.length; i++) {
            weeks[i] = checked.get(i);
        }
        return weeks;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_save:
                int[] weeks = checkedWeeks();
                if (weeks.length == 0) {
                    showToast("请选择重复的日子");
                    return;
                }
                if (editing == null) {
                    presenter.addAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), weeks);
                } else {
                    editing.setHour(timePicker.getCurrentHour());
                    editing.setMinutes(timePicker.getCurrentMinute());
                    editing.setWeeks(weeks);
                    editing.setEnable(true);
                    presenter.updateAlarm(editing);
                }
                edit(null);
                presenter.loadAlarms();
                break;
        }
    }

    @Override
    public void showAlarms(List<AlarmItem> list) {
        alarms.clear();
        if (list != null) {
            alarms.addAll(list);
        }
        alarmAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwitchChanged(int position, boolean isChecked) {
        presenter.setAlarmEnable(alarms.get(position), isChecked);
    }
}
