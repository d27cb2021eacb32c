/*
 * Static helpers for the app layer. They convert dp to pixels, format durations, and save book and
 * user records as JSON in preferences under BOOK_INFO, USER_INFO and IS_LOGIN. They also keep
 * UserCache in step on login and logout, map gender codes, manage one shared loading dialog and
 * prefix relative URLs with the API host.
 */
package com.valnoto.yyb;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.widget.LoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Holds only the most recently shown dialog; dismissLoading closes that one and clears the
     * reference.
     */
    private static LoadingDialog loadingDialog;

    public static int dipToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5 +
        // 0.5 = 8.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Under an hour gives mm:ss, otherwise hh:mm:ss, capped at 99:59:59 from 100 hours on.
     * Examples: 125 gives "02:05", and 3725 gives 62 minutes, so 1 hour, 2 minutes and 3725 - 3600
     * - 120 = 5 seconds, which is "01:02:05". Zero or negative input gives "00:00".
     */
    public static String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        String duration;
        int minutes = seconds / 60;
        if (minutes < 60) {
            seconds = seconds % 60;
            duration = twoDigits(minutes) + ":" + twoDigits(seconds);
        } else {
            int hours = minutes / 60;
            if (hours > 99) {
                duration = "99:59:59";
            } else {
                minutes = minutes % 60;
                duration = twoDigits(hours) + ":"
                        + twoDigits(minutes) + ":"
                        + twoDigits(seconds - hours * 3600 - minutes * 60);
            }
        }
        return duration;
    }

    //00-09
    private static String twoDigits(int digits) {
        String strDigits;
        // Negative values come back unpadded, for example "-3". formatDuration never passes one,
        // since it returns early on non-positive input.
        if (digits < 0) {
            strDigits = "" + digits;
        } else {
            if (digits < 10) {
                String result = Integer.toString(digits);
                strDigits = "0" + result;
            } else {
                strDigits = "" + digits;
            }
        }
        return strDigits;
    }

    public static BookInfoItem getSavedBookInfo(Context context) {
        BookInfoItem bookInfoItem = null;
        String jo = com.valnoto.yyb.framework.utils.CommonUtils.getString2(context, "BOOK_INFO", null);
        // Returns null when nothing is saved or the stored string is empty.
        if (!TextUtils.isEmpty(jo)) {
            bookInfoItem = JSON.parseObject(jo, BookInfoItem.class);
        }

        return bookInfoItem;
    }

    public static void clearBookInfo(Context context) {
        com.valnoto.yyb.framework.utils.CommonUtils.removePreference(context, "BOOK_INFO");
    }

    public static void saveBookInfo(Context context, BookInfoItem bookInfoItem) {
        com.valnoto.yyb.framework.utils.CommonUtils.saveString(context, "BOOK_INFO", JSON.toJSONString(bookInfoItem));
    }

    public static User getSavedUser(Context context) {
        User user = null;
        String jo = com.valnoto.yyb.framework.utils.CommonUtils.getString2(context, "USER_INFO", null);
        if (!TextUtils.isEmpty(jo)) {
            user = JSON.parseObject(jo, User.class);
        }

        return user;
    }

    /**
     * The JSON must be stored before syncUser reads it back, and it must parse to a non-null User
     * because syncUser calls getUid on the result.
     */
    public static void saveLogin(Context context, String json) {
        com.valnoto.yyb.framework.utils.CommonUtils.saveBoolean(context, "IS_LOGIN", true);
        com.valnoto.yyb.framework.utils.CommonUtils.saveString(context, "USER_INFO", json);
        syncUser(context);
    }

    public static void logout(Context context) {
        com.valnoto.yyb.framework.utils.CommonUtils.removePreference(context, "IS_LOGIN");
        com.valnoto.yyb.framework.utils.CommonUtils.removePreference(context, "USER_INFO");
        // Preferences are removed first, then the in-memory copies; setUser(null) does not write
        // preferences.
        clearUser(context);
    }

    public static String codeToGender(String code) {
        // Only "1" and "2" map to a gender; any other value, including null, maps to 保密.
        // genderToCode maps everything else to "3", so "3" round-trips through 保密.
        return "1".equals(code) ? "男" : "2".equals(code) ? "女" : "保密";
    }

    public static String genderToCode(String gender) {
        return "男".equals(gender) ? "1" : "女".equals(gender) ? "2" : "3";
    }

    public static void showLoading(Activity activity) {
        showLoading(activity, R.string.loading, null);
    }

    public static void showLoading(Activity activity, int resId) {
        showLoading(activity, resId, null);
    }

    public static void showLoading(Activity activity, int resId, LoadingDialog.CancelListener listener) {
        // Does nothing for a finishing activity, so no dialog is attached to a window that is
        // going away.
        if (!activity.isFinishing()) {
            String msg = activity.getResources().getString(resId);
            showLoading(activity, msg, listener);
        }
    }

    public static void showLoading(Activity activity, String msg) {
        showLoading(activity, msg, null);
    }

    public static void showLoading(Activity activity, String msg,
                                   LoadingDialog.CancelListener listener) {
        if (!activity.isFinishing()) {
            loadingDialog = LoadingDialog.showLoading(activity, msg, listener, true);
        }
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
            loadingDialog = null;
        }
    }

    public static void syncUser(Context context) {
        User user = getSavedUser(context);
        // UserCache.setUser re-serializes the parsed user back into USER_INFO, so the stored JSON
        // is rewritten in fastjson's form.
        UserCache.setUser(user);
        UserCache.setUid(user.getUid());
    }

    public static void clearUser(Context context) {
        UserCache.setUser(null);
        UserCache.setUid(null);
    }

    public static String toAbsoluteUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile("https?:\\/\\/.*");
            Matcher matcher = pattern.matcher(url);
            if (!matcher.matches()) {
                url = "http://www.api.example:8088" + url;
            }
        }

        return url;
    }
}
