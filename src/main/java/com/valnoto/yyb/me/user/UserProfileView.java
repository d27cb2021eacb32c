/*
 * Callbacks the user-info presenter uses to report field updates, verification data, messages and
 * refreshes.
 */
package com.valnoto.yyb.me.user;

import com.valnoto.yyb.framework.base.UiCallback;

public interface UserProfileView extends UiCallback {
    void onUpdateSuccess(int field);

    void showUserReal(UserRealItem item);

    void showMessage(String message);

    void showTip(String message);

    void onRefresh();
}
