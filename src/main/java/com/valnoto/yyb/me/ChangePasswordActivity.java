/*
 * Change-password form with the old password, a new one and its confirmation. Input is checked in
 * a fixed order, the passwords are URL-encoded as UTF-8, and changePassword is sent through
 * UserInfoPresenter. When the presenter reports back through showTip, the loading dialog is
 * dismissed and the screen closes. The other UserProfileView callbacks do nothing here.
 */
package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.me.user.UserInfoPresenter;
import com.valnoto.yyb.me.user.UserProfileView;
import com.valnoto.yyb.me.user.UserRealItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends BaseActivity<UserInfoPresenter> implements View.OnClickListener, UserProfileView {
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    public static Intent createIntent(Context context) {
        return new Intent(context, ChangePasswordActivity.class);
    }

    @Override
    public void onUpdateSuccess(int mills) {

    }

    @Override
    public void showUserReal(UserRealItem realItem) {

    }

    @Override
    public void showMessage(String error) {

    }

    /**
     * Once the password is changed, the loading dialog is dismissed and the screen is closed.
     */
    @Override
    public void showTip(String error) {
        com.valnoto.yyb.CommonUtils.dismissLoading();
        finish();
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile_change_password;
    }

    @Override
    protected void initViews() {
        setTitle2("修改密码");
        // Created in initViews so the submit click always has a presenter to send to.
        presenter = new UserInfoPresenter(this);
        oldPasswordEdit = (EditText) findViewById(R.id.edt_old_password);
        newPasswordEdit = (EditText) findViewById(R.id.edt_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirm_password);
        findViewById(R.id.btn_submit).setOnClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onApplySuccess();
                break;
        }
    }

    /**
     * Despite its name, this validates the form and sends the request; it runs only from the
     * submit button.
     */
    private void onApplySuccess() {
        // All three entries are trimmed, so leading or trailing spaces are neither checked nor
        // sent.
        String old = oldPasswordEdit.getText().toString().trim();
        String password = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Checks stop at the first failure. That failure shows a toast and moves focus to the
        // field at fault.
        if (TextUtils.isEmpty(old)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入旧密码");
            oldPasswordEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入新密码");
            newPasswordEdit.requestFocus();
        } else if (password.length() < 4) {
            CommonUtils.showToastIfNotEmpty(this, "新密码不能少于4位");
            newPasswordEdit.requestFocus();
        } else if (TextUtils.isEmpty(confirmPassword)) {
            CommonUtils.showToastIfNotEmpty(this, "请再次输入新密码");
            confirmPasswordEdit.requestFocus();
        } else if (!confirmPassword.equals(password)) {
            CommonUtils.showToastIfNotEmpty(this, "两次输入的新密码不一致");
            confirmPasswordEdit.requestFocus();
        } else if (!CommonUtils.isAlphanumeric(password)) {
            CommonUtils.showToastIfNotEmpty(this, "请输入4-16位字母或者数字密码");
            newPasswordEdit.requestFocus();
        } else {
            try {
                // URLEncoder turns a space into "+" and other non-alphanumeric characters into %XX
                // bytes, so "a b" is sent as "a+b".
                presenter.changePassword(URLEncoder.encode(old, "UTF-8"), URLEncoder.encode(password, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
