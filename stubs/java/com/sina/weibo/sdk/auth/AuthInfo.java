// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth): the app key, redirect address and
// scope that a Weibo sign-in asks for.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
