/*
 * Lets the user change the bound email: the form is filled with the cached email, the input is
 * checked, and bindEmail is sent through UserInfoPresenter. The screen closes with RESULT_OK only
 * when onUpdateSuccess gets the value 2. The other UserProfileView callbacks do nothing here.
 */
package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.me.user.UserInfoPresenter;
import com.valnoto.yyb.me.user.UserProfileView;
import com.valnoto.yyb.me.user.UserRealItem;

/**
 * 修改邮箱
 */
public class ChangeEmailActivity extends BaseActivity<UserInfoPresenter> implements UserProfileView {

    private EditText emailEdit;
    private EditText passwordEdit;
    private Button submitBtn;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangeEmailActivity.class);
    }

    @Override
    public void onUpdateSuccess(int mills) {
        // Any other value is ignored, leaving the screen and any loading dialog as they are.
        if (mills == 2) {
            com.valnoto.yyb.CommonUtils.dismissLoading();
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void showUserReal(UserRealItem realItem) {
    }

    @Override
    public void showMessage(String error) {

    }

    @Override
    public void showTip(String error) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected int getLayoutResId() {

        return R.layout.activity_change_email;
    }

    @Override
    protected void initViews() {
        setTitle2("更改邮箱");
        // Created before the click listener can fire, since onClick calls bindEmail on it.
        presenter = new UserInfoPresenter(this);
        emailEdit = (EditText) findViewById(R.id.edt_email);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Fills in the current email from UserCache and puts the cursor after its last character.
        emailEdit.setText(UserCache.getUser().getEmail());
        emailEdit.setSelection(emailEdit.getText().length());
        //延时启动键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // toggleSoftInput flips the keyboard, showing it when hidden, 200 ms after the
                // screen's data is set.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    @Override
    protected void setupWindow() {
        super.setupWindow();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String email = emailEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            // Checks run in order and only the first failure shows a toast. The email must pass
            // isEmail, while the password only has to be non-empty.
            if (!CommonUtils.isEmail(email)) {
                CommonUtils.showToastByResId(this, R.string.validate_email);
            } else if (TextUtils.isEmpty(password)) {
                CommonUtils.showToastByResId(this, R.string.validate_password);
            } else {
                // The request uses the cached user id together with the new email and the current
                // password.
                presenter.bindEmail(UserCache.getUid(), email, password);
            }
        }
    }
}
