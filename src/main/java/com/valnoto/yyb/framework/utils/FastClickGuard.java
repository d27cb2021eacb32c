/*
 * Reports a click as too fast when less than 500 ms have passed since the last accepted one; only
 * accepted clicks move the shared static timestamp, so calls at 1000, 1300 and 1600 ms give false,
 * true, false.
 */
package com.valnoto.yyb.framework.utils;

/**
 * <p>
 * 防快速点击的控制
 *
 */
public class FastClickGuard {
    private static long lastClickTime = 0;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
