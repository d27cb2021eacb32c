/*
 * Static in-memory cache for the user, uid and book info, backed by preferences through
 * CommonUtils. Getters load from preferences on the first miss, and setters write through. A null
 * result is not cached, so a missing value is re-read on every call. All access needs
 * App.getAppContext, which exists only after App.onCreate.
 */
package com.valnoto.yyb;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.model.User;

public class UserCache {
    /**
     * Plain static field with no persistence; nothing here reads or writes it.
     */
    public static String token = null;
    private static User cachedUser = null;
    private static String cachedUid = null;
    private static BookInfoItem cachedBookInfo = null;

    public static User getUser() {
        if (cachedUser != null) {
            return cachedUser;
        }

        cachedUser = CommonUtils.getSavedUser(App.getAppContext());
        return cachedUser;
    }

    public static void setUser(User user) {
        // A null user clears only the memory copy; logout removes the stored JSON separately.
        if (user != null) {
            com.valnoto.yyb.framework.utils.CommonUtils.saveString(App.getAppContext(), "USER_INFO", JSON.toJSONString(user));
        }
        cachedUser = user;
    }

    public static String getUid() {
        if (cachedUid != null) {
            return cachedUid;
        }

        // Falls back to the cached or stored user's uid; setUid sets the cached value directly, so
        // it can differ from getUser().getUid().
        User user = getUser();
        if (user != null) {
            cachedUid = user.getUid();
            return cachedUid;
        }

        return null;
    }

    public static void setUid(String uid) {
        cachedUid = uid;
    }

    public static BookInfoItem getBookInfo() {
        if (cachedBookInfo != null) {
            return cachedBookInfo;
        }

        cachedBookInfo = CommonUtils.getSavedBookInfo(App.getAppContext());
        return cachedBookInfo;
    }

    public static void setBookInfo(BookInfoItem bookInfo) {
        CommonUtils.saveBookInfo(App.getAppContext(), bookInfo);
        cachedBookInfo = bookInfo;
    }

    public static void clearBookInfo() {
        // The memory copy is cleared first, so a later getBookInfo reads preferences again and
        // finds nothing.
        cachedBookInfo = null;
        CommonUtils.clearBookInfo(App.getAppContext());
    }
}
