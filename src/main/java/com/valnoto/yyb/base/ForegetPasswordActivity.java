/*
 * Password-reset screen built on the registration layout. The code button checks the phone number
 * and calls SendMsgCode, then a handler task counts down 60 seconds before the button can resend.
 * Submit checks phone, password and code in order, and the "manager" intent extra selects the
 * path. The manager path calls verifyResetManagePass directly. The other path goes through
 * LoginPresenter.loginByOpenId, whose completion arrives through LoginView.showLoginFailed, and
 * this screen reports that as a completed reset.
 */
package com.valnoto.yyb.base;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.loginModel.LoginPresenter;
import com.valnoto.yyb.base.loginModel.LoginView;
import com.valnoto.yyb.base.loginModel.SendMsgCode;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;

import org.json.JSONObject;

public class ForegetPasswordActivity extends BaseActivity<LoginPresenter> implements LoginView {
    private EditText codeEdit;
    private Button submitButton;
    private Button codeButton;
    private EditText usernameEdit;
    private EditText passwordEdit;
    /**
     * Read from the "manager" extra, default false; it sets the phone hint and which reset request
     * submit sends.
     */
    private boolean isManager;

    @Override
    protected int getTitleResId() {
        return R.string.foreget_password;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initViews() {
        presenter = new LoginPresenter(this, this);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        codeEdit = (EditText) findViewById(R.id.et_code);
        submitButton = (Button) findViewById(R.id.btn_register);
        submitButton.setText("重置密码");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReset();
            }
        });

        codeButton = (Button) findViewById(R.id.btn_get_code);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });

        isManager = getIntent().getBooleanExtra("manager", false);
        if (isManager) {
            usernameEdit.setHint("请输入手机号码");
        } else {
            usernameEdit.setHint("您注册的手机号码");
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Shared by requestCode and countdownTask: set to 60 on a successful send, and the button
     * stays disabled until the task sees it at zero.
     */
    private int countdownSeconds = 0;

    private Handler handler = new Handler();
    /**
     * Each run decrements and reposts itself one second later. From 60 the labels go 59…0, and the
     * run after "0秒后重发" restores the enabled red button, about 61 seconds in all.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds <= 0) {
                codeButton.setEnabled(true);
                codeButton.setText("获取验证码");
                codeButton.setBackgroundResource(R.drawable.btn_red);
            } else {
                countdownSeconds--;
                codeButton.setText(countdownSeconds + "秒后重发");
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void submitReset() {
        String username = usernameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String msgCode = codeEdit.getText().toString().trim();

        // The first failing check shows a toast and focuses its field; a request is sent only when
        // every check passes. Passwords need at least 4 characters and must pass isAlphanumeric.
        if (TextUtils.isEmpty(username)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入您的手机号码");
            usernameEdit.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(username)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入正确的手机号码");
            usernameEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入密码");
            passwordEdit.requestFocus();
        } else if (password.length() < 4) {
            CommonUtils.showToastIfNotEmpty(this, "密码不能少于4位");
            passwordEdit.requestFocus();
        } else if (!CommonUtils.isAlphanumeric(password)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入4-16位字母或者数字密码");
            passwordEdit.requestFocus();
        } else if (TextUtils.isEmpty(msgCode)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入验证码");
            codeEdit.requestFocus();
        } else {
            if (isManager) {
                // Sends the cached uid with the new password, phone and code; success shows a
                // toast and closes without setting a result.
                RetrofitManager.getInstance().getApiService()
                        .verifyResetManagePass(UserCache.getUid(), password, username, msgCode)
                        .enqueue(new HttpCallback<JSONObject>() {

                            @Override
                            public void onSuccess(BaseCallModel res) {
                                CommonUtils.showToastIfNotEmpty(ForegetPasswordActivity.this, "密码已重置");
                                finish();
                            }

                            @Override
                            public void showError(String msg) {
                                CommonUtils.showToastIfNotEmpty(ForegetPasswordActivity.this, msg);
                            }

                            @Override
                            public void onBusinessError(BaseCallModel res) {
                                CommonUtils.showToastIfNotEmpty(ForegetPasswordActivity.this, res.msg);
                            }

                        });
            } else {
                // No loading dialog is shown on this path; the presenter answers through the
                // LoginView methods below.
                presenter.loginByOpenId(username, password, msgCode);
            }
        }
    }

    private void requestCode() {
        String username = usernameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入您的手机号码");
            usernameEdit.requestFocus();
        } else if (!CommonUtils.isPhoneNumber(username)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入正确的手机号码");
            usernameEdit.requestFocus();
        } else {
            // Shown before the asynchronous send and dismissed in both callbacks.
            com.valnoto.yyb.CommonUtils.showLoading(this);
            SendMsgCode.sendCode(username, SendMsgCode.SendMsgCodeType.eForgetPwd, new SendMsgCode.SendCodeCallback() {
                @Override
                public void onSuccess() {
                    com.valnoto.yyb.CommonUtils.dismissLoading();
                    countdownSeconds = 60;
                    // Disabling the button prevents a second send while the countdown runs.
                    codeButton.setEnabled(false);
                    codeButton.setBackgroundResource(R.drawable.btn_disable);
                    // A zero delay makes the first tick run on the next main-loop pass,
                    // immediately showing "59秒后重发".
                    handler.postDelayed(countdownTask, 0);
                }

                @Override
                public void onError(String s) {
                    com.valnoto.yyb.CommonUtils.dismissLoading();
                    CommonUtils.showToastIfNotEmpty(ForegetPasswordActivity.this, s);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The task reposts itself, so without this removal it would keep running after destroy and
        // keep updating codeButton.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void showLoginFailed() {
        // Returns RESULT_OK to the caller after showing the reset message.
        com.valnoto.yyb.CommonUtils.dismissLoading();
        CommonUtils.showToastIfNotEmpty(this, "密码已重置");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void navigateToMain() {

    }

    @Override
    public void onError2(String msg) {

    }

}
