/*
 * Shows the single-page login screen and sends each login route (password, third-party
 * authorisation, registration, forgotten password) either to a LoginPresenter, which reports back
 * through the LoginView methods, or to a child activity. initViews creates the presenter, points
 * every button at onClick, adds text watchers that enable the login button only when both fields
 * are long enough, and registers a receiver that turns the auth-finish broadcast into
 * presenter.loginWeixin. Child-activity results come back through onActivityResult. navigateToMain
 * starts MainActivity and closes this screen. The receiver registered in initViews is unregistered
 * in onDestroy.
 */
package com.valnoto.yyb.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.loginModel.LoginPresenter;
import com.valnoto.yyb.base.loginModel.LoginView;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.main.MainActivity;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText usernameEdit;
    private EditText passwordEdit;
    private LinearLayout loginBox;
    private Button loginButton;

    private BroadcastReceiver weixinReceiver;

    /**
     * Set once in initViews from the display metrics; offset is kept at one third of it, e.g. 1920
     * px gives 640.
     */
    private int screenHeight = 0;// 屏幕高度
    private int offset = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleResId() {
        return R.string.login;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    /**
     * Checks both fields whichever one changed, so one instance per field gives the same result;
     * only onTextChanged acts.
     */
    private class ButtonStateWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The non-short-circuit & evaluates both lengths; username "abc" (3) with password
            // "1234" (4) qualifies, while "ab" with any password does not.
            boolean statQualifield = (usernameEdit.getText().length() >= 3) & (passwordEdit.getText().length() >= 4);

            if (statQualifield) {
                loginButton.setBackgroundResource(R.drawable.btn_orange);
                loginButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.white));
                loginButton.setEnabled(true);
            } else {
                loginButton.setBackgroundResource(R.drawable.btn_orange);
                loginButton.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.shallow));
                // A disabled Button delivers no clicks, so the btn_login case in onClick cannot
                // run while this branch holds.
                loginButton.setEnabled(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.green3;
    }

    @Override
    protected void initViews() {
        // The presenter must exist before the click handlers and the receiver below can call it.
        presenter = new LoginPresenter(this, this);

        screenHeight =getResources().getDisplayMetrics().heightPixels; //获取屏幕高度
        offset = screenHeight/3;

        // Reads RUN_COUNT with default 0 and stores it plus one, so each initViews call adds one;
        // the first run stores 1.
        int c = com.valnoto.yyb.framework.utils.CommonUtils.getInt2(this,"RUN_COUNT",0);
        com.valnoto.yyb.framework.utils.CommonUtils.saveInt(LoginActivity.this,"RUN_COUNT",c+1);

        loginBox = getLinearLayout(R.id.login_box);
        loginButton = getButton(R.id.btn_login);

        usernameEdit = getEditText(R.id.et_username);
        passwordEdit = getEditText(R.id.et_password);

        // All six clickable views share onClick(View), which switches on the view id.
        findCachedView(R.id.btn_login).setOnClickListener(this);
        findCachedView(R.id.forget_pwd).setOnClickListener(this);
        findCachedView(R.id.register_btn).setOnClickListener(this);
        findCachedView(R.id.qq_login_btn).setOnClickListener(this);
        findCachedView(R.id.weixi_login_btn).setOnClickListener(this);
        findCachedView(R.id.weibo_login_btn).setOnClickListener(this);

        usernameEdit.addTextChangedListener(new ButtonStateWatcher());
        passwordEdit.addTextChangedListener(new ButtonStateWatcher());

        // The action string here must match the one checked in onReceive, or broadcasts are
        // filtered out or ignored.
        IntentFilter filter = new IntentFilter("com.valnoto.yyb.after_weixin_auth_finish");
        weixinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.valnoto.yyb.after_weixin_auth_finish".equals(intent.getAction())) {
                    CommonUtils.showLoading(LoginActivity.this, "微信登录中...");
                    // The code extra goes unchanged to loginWeixin; the loading dialog is shown
                    // first because launchWeixinAuth shows none.
                    String code = intent.getStringExtra("weixin_code");
                    presenter.loginWeixin(code);
                }
            }
        };
        // Only senders holding the named permission can reach this receiver; the null handler
        // makes onReceive run on the main thread.
        registerReceiver(weixinReceiver, filter, "com.valnoto.yyb.permission.WEIXIN_RESULT", null);

        // Sends an implicit RECEIVER_ALARM_ACTION broadcast with type 3 to any receiver registered
        // for that action.
        Intent mIntent = new Intent();
        mIntent.setAction("RECEIVER_ALARM_ACTION");
        mIntent.putExtra("type", 3);
        mIntent.putExtras(new Bundle());
        sendBroadcast(mIntent);
    }

    @Override
    protected void initData() {
        // With no cached user the field stays empty; setText also fires the watchers, so the
        // button state follows the prefilled name.
        User user = UserCache.getUser();
        if (user != null){
            usernameEdit.setText(user.getLoginName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the registration screen, which sets RESULT_OK on success; request 1 from
        // forget_pwd has no case and is ignored. The other two codes go to the presenter whatever
        // the result code.
        switch (requestCode) {
        case 0:
            if (Activity.RESULT_OK == resultCode) {
                presenter.onLoginSuccess();
            }
            break;
        case 11101:
            presenter.handleQQResult(data);
            break;
        case 32973:
            presenter.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Trimmed values are sent, so the watcher's length check, which counts spaces, can pass while
     * the trimmed text is shorter.
     */
    private void onApplySuccess() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        CommonUtils.showLoading(this, R.string.loading_login);
        presenter.loginByPassword(username, password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            onApplySuccess();
            break;
        case R.id.forget_pwd:
            Intent forgetPasswordIntent = new Intent(LoginActivity.this, ForegetPasswordActivity.class);
            startActivityForResult(forgetPasswordIntent, 1);
            break;
        case R.id.register_btn:
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivityForResult(intent, 0);
            break;
        case R.id.qq_login_btn:
            CommonUtils.showLoading(this, "QQ登录中...");
            presenter.loginQQ();
            break;
        case R.id.weixi_login_btn:
            presenter.launchWeixinAuth();
            break;
        case R.id.weibo_login_btn:
            CommonUtils.showLoading(this, "微博登录中...");
            presenter.authorizeSina();
            break;
        }
    }

    @Override
    public void showLoginFailed() {
    }

    @Override
    public void navigateToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // Forwards push_content from the launching intent; when absent the extra is put as null.
        intent.putExtra("push_content", getIntent().getStringExtra("push_content"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against onDestroy running before initViews assigned the receiver.
        if (weixinReceiver != null) {
            unregisterReceiver(weixinReceiver);
        }
    }

    @Override
    public void onError2(String msg) {

    }
}
