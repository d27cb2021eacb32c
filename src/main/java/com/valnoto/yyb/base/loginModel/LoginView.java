/*
 * Screen callbacks the login presenter drives beyond the shared UiCallback ones.
 */
package com.valnoto.yyb.base.loginModel;

import com.valnoto.yyb.framework.base.UiCallback;

public interface LoginView extends UiCallback {
    void navigateToMain();
    void showLoginFailed();
    void onError2(String msg);
}
