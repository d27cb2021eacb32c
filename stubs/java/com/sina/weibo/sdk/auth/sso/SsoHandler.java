// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso): Weibo sign-in answered on this
// device with no network. The device's Weibo account signs in: its uid is derived from the app key
// and the device, and a fresh access token is issued. The answer comes on the main thread, as
// Weibo's return to the app does, so no activity result is left to pass on.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class SsoHandler {

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", deriveUid());
        values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    // A ten-digit uid, the same for this app key on this device.
    private String deriveUid() {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((authInfo.getAppKey() + ":" + device).getBytes("UTF-8"));
            long value = new BigInteger(1, digest).mod(BigInteger.valueOf(9000000000L)).longValue();
            return String.valueOf(1000000000L + value);
        } catch (Exception e) {
            return "1000000000";
        }
    }
}
