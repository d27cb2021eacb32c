/*
 * Manages the alarm list. Adding, updating and toggling an alarm save it through SQLAlarmInfo,
 * then send a RECEIVER_ALARM_ACTION broadcast with the AlarmItem under "alarm": type 0 starts its
 * timer and type 1 stops it. A new alarm is announced only when it is enabled. loadAlarms reads
 * every stored alarm and hands them to the view. deleteAlarm only removes the row and sends no
 * broadcast.
 */
package com.valnoto.yyb.book.listentext.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valnoto.yyb.book.listentext.alarm.AlarmItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.db.SQLAlarmInfo;

import java.util.List;

public class ListenTextPresenter extends ValueHolder<ListenTextModel, ListenTextView> {

    private final String TAG = ListenTextPresenter.class.getSimpleName();

    SQLAlarmInfo alarmInfo;
    Context context;

    public ListenTextPresenter(Context context, ListenTextView view) {
        super();
        // The view becomes the holder's second value, which loadAlarms calls as second.
        setValues(new ListenTextModel(), view);
        this.context = context;
        alarmInfo = new SQLAlarmInfo(context);
    }

    private void broadcastAlarmOn(AlarmItem item) {
        Intent intent = new Intent();
        intent.setAction("RECEIVER_ALARM_ACTION");
        intent.putExtra("type", 0);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm", item);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    private void broadcastAlarmOff(AlarmItem item) {
        Intent intent = new Intent();
        intent.setAction("RECEIVER_ALARM_ACTION");
        intent.putExtra("type", 1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("alarm", item);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    public AlarmItem addAlarm(int hour, int mins, int[] weeks) {
        AlarmItem item = new AlarmItem();
        item.setHour(hour);
        item.setMinutes(mins);
        // A null weeks array counts as enabled, and an array of length 2 does too. An empty array
        // gives a disabled alarm, so no start broadcast is sent.
        item.setEnable(weeks == null || (weeks != null && weeks.length > 0));
        item.setWeeks(weeks);
        // The item returned by add replaces the local one, so the broadcast and the return value
        // carry what the store gave back.
        item = alarmInfo.add(item);
        if (item.isEnable()) {
            // 开始闹钟定时器
            broadcastAlarmOn(item);
        }

        return item;
    }

    public void loadAlarms() {
        List<AlarmItem> alarms = alarmInfo.find(null, null);
        second.showAlarms(alarms);
    }

    public void deleteAlarm(int id) {
        alarmInfo.delete(id);
    }

    public void updateAlarm(AlarmItem item) {
        alarmInfo.updata(item);

        if (item.isEnable()) {
            // 开始闹钟定时器
            broadcastAlarmOn(item);
        } else {
            // 停止闹钟定时器
            broadcastAlarmOff(item);
        }
    }

    /**
     * Changes the caller's item before saving, then saves and broadcasts the same way updateAlarm
     * does.
     */
    public void setAlarmEnable(AlarmItem item, boolean enable) {
        item.setEnable(enable);
        alarmInfo.updata(item);

        if (item.isEnable()) {
            // 开始闹钟定时器
            broadcastAlarmOn(item);
        } else {
            // 停止闹钟定时器
            broadcastAlarmOff(item);
        }
    }
}
