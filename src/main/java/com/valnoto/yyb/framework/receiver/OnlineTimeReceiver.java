package com.valnoto.yyb.framework.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnoto.yyb.framework.utils.ActivityCollector;
import com.valnoto.yyb.message.RestDialog;

/**
 * 在线时长到达上限时的广播接收器
 */

public class OnlineTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = ActivityCollector.INSTANCE.peek();
        // When peek() returns null the rest dialog is skipped, and nothing retries it later.
        if (activity != null){
            RestDialog.show(activity);
        }
    }
}
