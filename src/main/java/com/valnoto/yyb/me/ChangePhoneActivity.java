package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.loginModel.SendMsgCode;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.me.user.UserInfoPresenter;
import com.valnoto.yyb.me.user.UserProfileView;
import com.valnoto.yyb.me.user.UserRealItem;

/**
 * 修改登录手机号
 */
public class ChangePhoneActivity extends BaseActivity<UserInfoPresenter> implements View.OnClickListener, UserProfileView {
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private Button getCodeButton;

    private int countdownSeconds = 0;
    private Handler handler = new Handler();
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds <= 0) {
                getCodeButton.setEnabled(true);
                getCodeButton.setText("获取验证码");
            } else {
                countdownSeconds--;
                getCodeButton.setText(countdownSeconds + "秒后重发");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangePhoneActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initViews() {
        setTitle2("修改手机号");
        presenter = new UserInfoPresenter(this);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (!CommonUtils.isPhoneNumber(phone)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入正确的手机号码");
            phoneEdit.requestFocus();
        } else if (v.getId() == R.id.btn_get_code) {
            SendMsgCode.sendCode(phone, SendMsgCode.SendMsgCodeType.eChangeLoadPhone, new SendMsgCode.SendCodeCallback() {
                @Override
                public void onSuccess() {
                    countdownSeconds = 60;
                    getCodeButton.setEnabled(false);
                    handler.postDelayed(countdownRunnable, 0);
                }

                @Override
                public void onError(String msg) {
                    CommonUtils.showToastIfNotEmpty(ChangePhoneActivity.this, msg);
                }
            });
        } else if (v.getId() == R.id.btn_submit) {
            String code = codeEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(code)) {
                CommonUtils.showToastIfNotEmpty(this, "请输入验证码");
                codeEdit.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                CommonUtils.showToastByResId(this, R.string.validate_password);
                passwordEdit.requestFocus();
            } else {
                showLoading();
                // changeLoginPhone identifies the user by id, so the uid goes first.
                presenter.changePhone(UserCache.getUid(), phone, code, password);
            }
        }
    }

    /**
     * Called with the server's answer once the phone is changed; the screen closes.
     */
    @Override
    public void showMessage(String message) {
        finish();
    }

    @Override
    public void onUpdateSuccess(int field) {

    }

    @Override
    public void showUserReal(UserRealItem item) {

    }

    @Override
    public void showTip(String message) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
