package com.valnoto.yyb.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valnoto.yyb.framework.utils.CommonUtils;

/**
 * When the app process is in the background, the alarm relaunches the app. Otherwise it is passed
 * to AlarmHintReceiver to show a dialog.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("1111111111","com.valnoto.yyb  "+CommonUtils.isProcessInBackground(context,"com.valnoto.yyb"));
        if (intent.getBooleanExtra("isAlarm", false)) {
            if (CommonUtils.isProcessInBackground(context,"com.valnoto.yyb")) {
                // getLaunchIntentForPackage returns null when the package has no launcher
                // activity.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                launchIntent.putExtra("isAlarm", true);
                // CLEAR_TOP reuses a running launch activity and drops the activities above it.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(launchIntent);
            } else {
                Intent hintIntent = new Intent(context, AlarmHintReceiver.class);
                hintIntent.putExtra("isAlarm",true);
                context.sendOrderedBroadcast(hintIntent, null);
            }
        }
    }
}
