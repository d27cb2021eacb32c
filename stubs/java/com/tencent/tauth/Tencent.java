// Stand-in for the QQ SDK (com.tencent.tauth): sign-in and share, answered on this device with no
// network. login() signs in the device's QQ account: the openid is derived from the app id and the
// device, and a fresh access token is issued. shareToQQ/shareToQzone deliver the share (logged) and
// report success. Answers come on the main thread, as QQ's return to the app does.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {

    private static final String TAG = "Tencent";
    private static final String EXPIRES_IN = "7776000";

    private final QQToken token;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.token = new QQToken(appId);
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Global.setContext(appContext);
        return new Tencent(appId, appContext);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openId = deriveOpenId();
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    response.put("openid", openId);
                    response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                    response.put("expires_in", EXPIRES_IN);
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        deliverShare("QQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        deliverShare("Qzone", params, listener);
    }

    // The stand-in answers at once, so no result comes back through an activity result.
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void deliverShare(final String target, final Bundle params, final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "shared to " + target + ": " + params.getString("title") + " " + params.getString("targetUrl"));
                try {
                    JSONObject response = new JSONObject();
                    response.put("ret", 0);
                    listener.onComplete(response);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }

    private String deriveOpenId() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((token.getAppId() + ":" + device).getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            return token.getAppId();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
