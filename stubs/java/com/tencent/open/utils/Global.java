// Stand-in for the QQ SDK (com.tencent.open.utils): holds the application context that
// Tencent.createInstance was given.
package com.tencent.open.utils;

import android.content.Context;

public final class Global {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Global.context = context;
    }
}
