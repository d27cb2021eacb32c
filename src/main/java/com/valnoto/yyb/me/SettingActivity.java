package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.AgreementActivity;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

/**
 * 系统设置: the user agreement and signing out (back to the login screen).
 */
public class SettingActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.setting_agreement).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_agreement:
                startActivity(new Intent(this, AgreementActivity.class));
                break;
            case R.id.setting_logout:
                CommonUtils.logout(this);
                ActivityCollector.INSTANCE.clear();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
