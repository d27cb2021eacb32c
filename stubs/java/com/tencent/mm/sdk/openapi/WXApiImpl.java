// Stand-in for the WeChat SDK (com.tencent.mm.sdk): plays WeChat's part on this device, no network.
// WeChat answers an app through the app's own entry screen; this app keeps none and its screens
// wait for the broadcasts "<package>.after_weixin_auth_finish" (extra weixin_code: the sign-in
// code) and "<package>.after_weixin_SHARE_finish" (extra weixin_code: 0 for sent), so the
// stand-in sends those. The sign-in code is derived from the app id and the device. A payment is
// never made: a PayReq gets no answer, as when the user backs out of WeChat's pay screen.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.MessageDigest;

class WXApiImpl implements IWXAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String TAG = "WXApi";

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        if (req instanceof SendAuth.Req) {
            Intent intent = new Intent(context.getPackageName() + ".after_weixin_auth_finish");
            intent.putExtra("weixin_code", authCode());
            send(intent);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            Log.i(TAG, "shared to " + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "timeline" : "session")
                    + ": " + (share.message != null ? share.message.title : null));
            Intent intent = new Intent(context.getPackageName() + ".after_weixin_SHARE_finish");
            intent.putExtra("weixin_code", 0);
            send(intent);
        } else if (req instanceof PayReq) {
            Log.i(TAG, "payment not made: " + ((PayReq) req).prepayId);
        }
        return true;
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    // The code stands for this device's WeChat account signing in to this app id.
    private String authCode() {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((appId + ":" + device).getBytes("UTF-8"));
            return "wx" + String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "wx" + appId;
        }
    }
}
