/*
 * Account security menu whose two rows open the change-password and change-phone screens. Nothing
 * is loaded, so initData is empty.
 */
package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

/**
 * 帐户安全
 */

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    public static Intent createIntent(Context context) {
        return new Intent(context, AccountSecurityActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_account_security;
    }

    @Override
    protected void initViews() {
        // The title is set in code, so it overrides any title from the layout.
        super.setTitle2("账户安全");
        findViewById(R.id.change_password).setOnClickListener(this);
        findViewById(R.id.change_phone).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Other ids fall through with no effect, so a new row needs its own case and a listener
        // set in initViews.
        switch (v.getId()) {
            case R.id.change_password:
                startActivity(ChangePasswordActivity.createIntent(this));
                break;
            case R.id.change_phone:
                startActivity(ChangePhoneActivity.createIntent(this));
                break;
        }
    }
}
