package com.valnoto.yyb.framework.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnoto.yyb.book.listentext.alarm.AlarmHintDialog;
import com.valnoto.yyb.framework.utils.ActivityCollector;

public class AlarmHintReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only when the isAlarm extra is true. The hint dialog is shown over whatever
        // activity ActivityCollector returns from peek().
        if (intent.getBooleanExtra("isAlarm", false)) {
            Activity activity = ActivityCollector.INSTANCE.peek();
            AlarmHintDialog dialog = AlarmHintDialog.lazyLoad();
            dialog.showFragment(activity, dialog);
        }
    }
}
