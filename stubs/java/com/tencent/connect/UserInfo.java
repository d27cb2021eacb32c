// Stand-in for the QQ SDK (com.tencent.connect): the signed-in user's profile, answered on this
// device from the session's openid (no network): a nickname made from the openid, no picture.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                try {
                    JSONObject info = new JSONObject();
                    info.put("ret", 0);
                    info.put("msg", "");
                    info.put("nickname", "QQ用户" + token.getOpenId().substring(0, 6));
                    info.put("gender", "男");
                    info.put("figureurl_qq_1", "");
                    info.put("figureurl_qq_2", "");
                    listener.onComplete(info);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
