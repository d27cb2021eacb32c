/*
 * Collects a phone number, password and verification code, requests the code through SendMsgCode
 * and submits registration via presenter.loginByVerifyCode. After a successful send, a
 * Handler-posted runnable counts the code button down once per second, and onDestroy removes it.
 * onError2 is handled as the registration result: it clears two cache files, saves the received
 * token as the login, and returns RESULT_OK to the caller, which the login screens map to
 * presenter.onLoginSuccess under request code 0.
 */
package com.valnoto.yyb.base;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.loginModel.LoginPresenter;
import com.valnoto.yyb.base.loginModel.LoginView;
import com.valnoto.yyb.base.loginModel.SendMsgCode;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.FileDeleter;

public class RegisterActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private Button registerButton, getCodeButton;

    /**
     * Zero means no countdown is running; a successful code send sets it to 60.
     */
    private int countdownSeconds = 0;
    /**
     * Created during field initialisation, so it posts to the thread that constructs the activity.
     */
    private Handler handler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: the first run shows 59, each later run one less, down to 0. The next
            // run, 60 seconds after the start, finds 0 and restores the button.
            if (countdownSeconds <= 0) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
                getCodeButton.setBackgroundResource(R.drawable.btn_green);
            } else {
                countdownSeconds--;
                getCodeButton.setText(countdownSeconds + "秒后重发");
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected int getTitleResId() {
        return R.string.register;
    }

    @Override
    protected void initViews() {
        presenter = new LoginPresenter(this, this);

        phoneEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        codeEdit = (EditText) findViewById(R.id.et_code);
        registerButton = (Button) findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onApplySuccess();
            }
        });

        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoticeRemoved();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and focuses that
     * field; a valid phone with password "abc" stops at the length check.
     */
    private void onApplySuccess() {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入手机号码");
            phoneEdit.requestFocus();
        } else if (!com.valnoto.yyb.framework.utils.CommonUtils.isPhoneNumber(phone)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入正确的手机号码");
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入密码");
            passwordEdit.requestFocus();
        } else if (password.length() < 4) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "密码不能少于4位");
            passwordEdit.requestFocus();
        } else if (!com.valnoto.yyb.framework.utils.CommonUtils.isAlphanumeric(password)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入6-20位数字或者字母");
            passwordEdit.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入验证码");
            codeEdit.requestFocus();
        } else {
            // Reached only when every check passes; the outcome arrives through the LoginView
            // callbacks.
            presenter.loginByVerifyCode(phone, password, code);
        }
    }

    /**
     * Validates only the phone, with the same first two checks as registration, before requesting
     * a code.
     */
    private void onNoticeRemoved() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入手机号码");
            phoneEdit.requestFocus();
        } else if (!com.valnoto.yyb.framework.utils.CommonUtils.isPhoneNumber(phone)) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请输入正确的手机号码");
            phoneEdit.requestFocus();
        } else {
            // Both callbacks dismiss this dialog, so it never stays up after the request ends.
            CommonUtils.showLoading(this);
            SendMsgCode.sendCode(phone, SendMsgCode.SendMsgCodeType.eRegister, new SendMsgCode.SendCodeCallback() {
                @Override
                public void onSuccess() {
                    CommonUtils.dismissLoading();
                    // The button is disabled until the countdown ends, which blocks a second code
                    // request during those 60 seconds.
                    countdownSeconds = 60;
                    getCodeButton.setEnabled(false);
                    getCodeButton.setBackgroundResource(R.drawable.btn_disable);
                    handler.postDelayed(countdownRunnable, 0);
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.dismissLoading();
                    com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(RegisterActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void showLoginFailed() {}

    @Override
    public void onError2(String token) {
        CommonUtils.dismissLoading();
        // Removes the two named cache files before the new login is saved.
        FileDeleter.deleteFile(RegisterActivity.this, "bookList.cache");
        FileDeleter.deleteFile(RegisterActivity.this, "bookInfo.cache");
        com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(RegisterActivity.this, "注册成功");
        CommonUtils.saveLogin(RegisterActivity.this, token);
        // RESULT_OK is what the login screens check under request code 0 before calling
        // presenter.onLoginSuccess.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void navigateToMain() {}

    @Override
    protected void onDestroy() {
        // Removing the runnable first stops a pending countdown step from touching the button
        // after the activity is destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
