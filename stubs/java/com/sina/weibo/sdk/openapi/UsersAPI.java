// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.openapi): users/show, answered on this
// device with no network from the signed-in token: the user's id, a name made from it, no picture.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken accessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null || !accessToken.isSessionValid()) {
                    listener.onWeiboException(new WeiboException(
                            "{\"error\":\"invalid_access_token\",\"error_code\":21332,\"request\":\"/2/users/show.json\"}"));
                    return;
                }
                try {
                    String id = String.valueOf(uid);
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", id);
                    user.put("name", "微博用户" + id.substring(id.length() - 4));
                    user.put("screen_name", "微博用户" + id.substring(id.length() - 4));
                    user.put("gender", "n");
                    user.put("avatar_large", "");
                    user.put("avatar_hd", "");
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
