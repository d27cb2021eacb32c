package com.valnoto.yyb.main;

import android.app.AlarmManager;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.listentext.ListenTextActivity;
import com.valnoto.yyb.book.listentext.alarm.AlarmActivity;
import com.valnoto.yyb.framework.service.AlarmService;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends MainTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** An alarm set for Monday and Wednesday 07:30 is listed and scheduled; its switch unschedules it; a long press deletes it. */
    @Test
    public void setSwitchAndDeleteAlarm() {
        signIn("1");
        Robolectric.buildService(AlarmService.class).create();
        AlarmActivity screen = start(AlarmActivity.class, AlarmActivity.newIntent(app));
        View root = screen.getWindow().getDecorView();
        TimePicker picker = screen.findViewById(R.id.alarm_time_picker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        MyRecyclerView weeks = screen.findViewById(R.id.alarm_week_list);
        click(row(weeks, 1), R.id.alarm_week);
        click(row(weeks, 3), R.id.alarm_week);
        click(root, R.id.alarm_save);
        ShadowLooper.idleMainLooper();

        MyRecyclerView list = screen.findViewById(R.id.alarm_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("07:30", text(row(list, 0), R.id.alarm_time));
        assertEquals("周一 周三", text(row(list, 0), R.id.alarm_week));
        assertEquals(1, alarms().getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);

        click(row(list, 0), R.id.alarm_switch);
        ShadowLooper.idleMainLooper();
        assertEquals(0, alarms().getScheduledAlarms().size());

        row(list, 0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * An alarm for today and tomorrow at 00:00, set later in the day, rings tomorrow (and not a
     * week later); tapped for editing, it shows just those two days ticked. The clock's zone is
     * set so that it is about midday here.
     */
    @Test
    public void alarmForTodayAndTomorrowSetAfterItsTimeRingsTomorrow() {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600000L - now % 86400000L), "midday"));
        try {
            signIn("1");
            Robolectric.buildService(AlarmService.class).create();
            AlarmActivity screen = start(AlarmActivity.class, AlarmActivity.newIntent(app));
            String[] names = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            int tomorrow = (today + 1) % 7;
            TimePicker picker = screen.findViewById(R.id.alarm_time_picker);
            picker.setCurrentHour(0);
            picker.setCurrentMinute(0);
            MyRecyclerView weeks = screen.findViewById(R.id.alarm_week_list);
            row(weeks, 0);
            clickText(weeks, names[today]);
            clickText(weeks, names[tomorrow]);
            click(screen.getWindow().getDecorView(), R.id.alarm_save);
            ShadowLooper.idleMainLooper();

            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
            Calendar expected = Calendar.getInstance();
            expected.add(Calendar.DATE, 1);
            assertEquals(expected.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
            assertEquals(0, at.get(Calendar.HOUR_OF_DAY));

            MyRecyclerView list = screen.findViewById(R.id.alarm_list);
            tap(row(list, 0));
            ShadowLooper.idleMainLooper();
            for (int i = 0; i < 7; i++) {
                CheckBox day = row(weeks, i).findViewById(R.id.alarm_week);
                assertEquals(names[i], i == today || i == tomorrow, day.isChecked());
            }
            click(screen.getWindow().getDecorView(), R.id.alarm_save);
            ShadowLooper.idleMainLooper();
            assertEquals(today < tomorrow ? names[today] + " " + names[tomorrow] : names[tomorrow] + " " + names[today],
                    text(row(list, 0), R.id.alarm_week));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** An alarm needs at least one day. */
    @Test
    public void alarmWithoutDaysIsRefused() {
        signIn("1");
        AlarmActivity screen = start(AlarmActivity.class, AlarmActivity.newIntent(app));
        click(screen.getWindow().getDecorView(), R.id.alarm_save);
        assertEquals("请选择重复的日子", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((MyRecyclerView) screen.findViewById(R.id.alarm_list)).getAdapter().getItemCount());
    }

    /** An alarm that rings while the app is open shows the hint; 去学习 goes back to the text last listened to. */
    @Test
    public void ringingAlarmLeadsBackToListening() {
        signIn("1");
        CommonUtils.saveString(app, "LISTEN_TEXT_ALARM",
                "{\"id\":\"4770bf5862aa4fcbb15a3c6ad143bc3d\",\"title\":\"PEP版三年级上册\",\"unitTitle\":\"Unit 1\",\"path\":\"/sdcard/u1\",\"bookImage\":\"\",\"position\":2}");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("isAlarm", true));
        DialogFragment hint = (DialogFragment) main.getFragmentManager().findFragmentByTag("AlarmHintDialog");
        click(hint.getView(), R.id.alarm_hint_study);
        Intent listen = shadowOf(main).getNextStartedActivity();
        assertEquals(ListenTextActivity.class.getName(), listen.getComponent().getClassName());
        assertEquals("Unit 1", listen.getStringExtra("unitName"));
        assertEquals(2, listen.getIntExtra("position", -1));
    }
}
