// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils): its log helper, over android.util.Log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
