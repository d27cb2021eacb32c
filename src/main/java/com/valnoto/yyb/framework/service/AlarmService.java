/*
 * Schedules and cancels wake-up alarms for the alarm entries stored in the database, delivering
 * each as a broadcast to AlarmReceiver. On creation it registers a receiver for
 * RECEIVER_ALARM_ACTION broadcasts, whose int extra type selects start one, stop one, start all or
 * stop all, and it schedules every stored alarm at once. Each alarm's PendingIntent uses the alarm
 * id as request code, so stopAlarm can rebuild a matching one to cancel it. The next ring time
 * comes from the alarm's hour, minute and array of weekday numbers.
 */
package com.valnoto.yyb.framework.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.valnoto.yyb.book.listentext.alarm.AlarmItem;
import com.valnoto.yyb.framework.db.SQLAlarmInfo;
import com.valnoto.yyb.framework.receiver.AlarmReceiver;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlarmService extends Service {
    public static final String TAG = AlarmService.class.getSimpleName();
    // 接收器，用于接收闹钟行为
    BroadcastReceiver receiver;

    // 创建启动本服务的Intent
    public static Intent createIntent(Context context) {
        Intent in = new Intent(context, AlarmService.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        return in;
    }

    // 启动所有闹钟
    private void startAllAlarms() {
        // 1.查询出所有闹钟信息
        SQLAlarmInfo alarmInfo = new SQLAlarmInfo(this);
        // Null selection and arguments ask SQLAlarmInfo for every row; a null list is handled as
        // no alarms.
        List<AlarmItem> list = alarmInfo.find(null, null);
        Log.e("startAllAlarm", "count:" + (list != null ? list.size() : 0));

        // 2.启动所有闹钟
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                startAlarm(list.get(i));
            }
        }
    }

    // 启动指定闹钟
    private void startAlarm(AlarmItem alarmItem) {
        // 非启动状态的闹钟，不启动；
        // 设置没有重复，也不启动。
        if (!alarmItem.isEnable() || alarmItem.getWeeks().length == 0)
            return;
        // 1.获取开启闹钟的时间(毫秒)
        Long atTime = computeNextTriggerTime(alarmItem);
        // 2.设置按时间开启闹钟
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent stTent = new Intent(AlarmService.this, AlarmReceiver.class);
        stTent.putExtra("isAlarm", true);
        stTent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        stTent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Reusing the alarm id with FLAG_UPDATE_CURRENT yields the same PendingIntent for this
            // alarm, and AlarmManager replaces any alarm already set with it, so rescheduling
            // moves the alarm instead of adding a second one.
            PendingIntent pi = PendingIntent.getBroadcast(
                    AlarmService.this,
                    alarmItem.getId(),
                    stTent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // From KitKat on, set() may be deferred by the system, so setWindow limits delivery to
            // between atTime and atTime + 1000 ms; older versions use set(), which fires on time.
            am.setWindow(AlarmManager.RTC_WAKEUP, atTime,
                    1000 ,
                    pi);
        } else {
            PendingIntent pi = PendingIntent.getBroadcast(
                    AlarmService.this,
                    alarmItem.getId(),
                    stTent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, atTime, pi);
        }
        Log.e("startAlarm", "" + atTime);
    }

    // 将数组循环左移k位
    private static int[] rotateArray(int[] nums, int k) {
        // Rotates in place one step at a time, k times, so cost is k * length; e.g. {1,3,5} with
        // k=1 becomes {3,5,1}. The caller's array is modified and also returned.
        for(int j=0; j<k; j++) {
            // 存储第一个数
            int number = nums[0];
            // 第1个数到第n-1个数往前移动一个下标
            for (int i = 1; i < nums.length; i++) {
                nums[i - 1] = nums[i];
            }
            // 最后一个数等于第一个数的值
            nums[nums.length - 1] = number;
        }
        return nums;
    }

    // 关闭所有闹钟
    private void stopAllAlarms() {
        // 1.查询出所有闹钟信息
        SQLAlarmInfo alarmInfo = new SQLAlarmInfo(this);
        List<AlarmItem> list = alarmInfo.find(null, null);
        Log.e("stopAllAlarm", "count:" + (list != null ? list.size() : 0));

        // 2.关闭所有闹钟
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                stopAlarm(list.get(i));
            }
        }
    }

    // 停止指定闹钟
    private void stopAlarm(AlarmItem alarmItem) {
        // 关闭闹钟开关
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent stTent = new Intent(AlarmService.this, AlarmReceiver.class);
        stTent.putExtra("isAlarm", false);
        stTent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stTent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pi = PendingIntent.getBroadcast(
                AlarmService.this,
                alarmItem.getId(),
                stTent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling matches on the PendingIntent identity (component and request code, not
        // extras), so the isAlarm=false extra still matches the intent set in startAlarm.
        am.cancel(pi);
    }

    // 计算下次响铃时间，ms为单位
    private long computeNextTriggerTime(AlarmItem alarmItem) {
        int addDays = 0;
        // startAlarm already skips empty arrays before calling here; for an empty array this
        // returns -1.
        if(alarmItem.getWeeks().length == 0) {
            return -1;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cNow = Calendar.getInstance();
        Calendar cAlarm = Calendar.getInstance();
        // Starts from today's date at the alarm's hour and minute with seconds zeroed; days are
        // added at the end.
        cAlarm.set(Calendar.SECOND, 0);
        cAlarm.set(Calendar.HOUR_OF_DAY, alarmItem.getHour());
        cAlarm.set(Calendar.MINUTE, alarmItem.getMinutes());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so currentDay is 0 for Sunday through
        // 6 for Saturday, the scale that the weeks entries are compared on.
        int currentDay = cNow.get(Calendar.DAY_OF_WEEK)-1;
        int[] weeks = alarmItem.getWeeks();
        // Read before the rotation, while the last element is still the largest; the branches
        // below rely on weeks being sorted ascending.
        int maxWeek = weeks[weeks.length-1];
        // 取出不小于今天的第1天，没有则取第1天
        int compareDay = 0;
        // compareDay becomes the index of the first listed day on or after today, or 0 if there is
        // none, and weeks is then rotated to start there; e.g. {1,3,5} on Wednesday (3) gives
        // index 1 and {3,5,1}.
        for(int i=0; i<weeks.length; i++) {
            if(weeks[i] >= currentDay) {
                compareDay = i;
                break;
            }
        }
        // 让数组从此天起顺时针转
        weeks = rotateArray(weeks, compareDay);
        Log.e(TAG, CommonUtils.joinIntArray(weeks));
        // 判断取排序后第一天，还是排序后第二天
        if(currentDay == maxWeek) {
            if(cNow.getTimeInMillis() > cAlarm.getTimeInMillis()) {
                // 去排序后第二天
                addDays = (7 - currentDay) + (weeks.length == 1 ? weeks[0] : weeks[1]);
            }
            // 时间没过，默认就是今天
        } else if(currentDay > maxWeek) {
            // 取排序后第一天
            addDays = (7 - currentDay) + weeks[0];
        } else {    // currentDay < maxWeek
            // Example: {1,3,5} rotated to {3,5,1} on Wednesday keeps addDays 0 before the alarm
            // time; after it, addDays = 5-3 = 2, Friday.
            if(currentDay == weeks[0]) {
                if(cNow.getTimeInMillis() > cAlarm.getTimeInMillis()) {
                    // 取排序后第二天
                    addDays = weeks[1] - currentDay;
                }
                // 时间没过，默认就是今天
            } else if(currentDay < weeks[0]) {
                // 取第一天
                addDays = weeks[0] - currentDay;
            } else { // currentDay > weeks[0]
                // 取排序后第二天
                addDays = weeks[1] - currentDay;
            }
        }
        // Calendar.add rolls over month and year ends; e.g. {1,3,5} on Saturday (6) has no later
        // day, the array stays as it is and addDays = (7-6)+1 = 2 lands on Monday.
        cAlarm.add(Calendar.DATE, addDays);
        Log.e(TAG, sdf.format(cAlarm.getTime()));
        return cAlarm.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("RECEIVER_ALARM_ACTION");
        // 注册闹钟广播接收器
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("RECEIVER_ALARM_ACTION".equals(intent.getAction())) {
                    // type defaults to 0 when absent; 0 and 1 need an alarm extra and do nothing
                    // without one, 2 and 3 act on every stored alarm, and other values are
                    // ignored.
                    int type = intent.getIntExtra("type", 0);
                    AlarmItem alarmItem = intent.getParcelableExtra("alarm");
                    switch(type) {
                        case 0:
                            if(alarmItem != null) {
                                startAlarm(alarmItem);
                            }
                            break;
                        case 1:
                            if(alarmItem != null) {
                                stopAlarm(alarmItem);
                            }
                            break;
                        case 2:
                            startAllAlarms();
                            break;
                        case 3:
                            stopAllAlarms();
                            break;
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
        // The receiver is registered here and unregistered in onDestroy, so these commands only
        // reach a running service; all stored alarms are scheduled again on each creation.
        startAllAlarms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses the default Service start handling, passing 0 in place of the given flags.
        return super.onStartCommand(intent, 0, startId);
    }
}
