package com.valnoto.yyb.framework.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valnoto.yyb.framework.receiver.OnlineTimeReceiver;

/**
 * Runs while the app is in the foreground (App starts it on entering the foreground and stops it
 * on leaving). Each full ONLINE_LIMIT_MS of use it tells OnlineTimeReceiver, which shows the rest
 * reminder.
 */
public class MyService extends Service {
    public static final long ONLINE_LIMIT_MS = 40 * 60 * 1000L;

    private final Handler handler = new Handler();
    private final Runnable onlineTimeUp = new Runnable() {
        @Override
        public void run() {
            sendBroadcast(new Intent(MyService.this, OnlineTimeReceiver.class));
            handler.postDelayed(this, ONLINE_LIMIT_MS);
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, MyService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.removeCallbacks(onlineTimeUp);
        handler.postDelayed(onlineTimeUp, ONLINE_LIMIT_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(onlineTimeUp);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
