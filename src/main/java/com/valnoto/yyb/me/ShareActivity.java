package com.valnoto.yyb.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.framework.base.BaseActivity;

/**
 * 分享中心: shares the app's download page to WeChat or QQ through ShareDialog.
 */
public class ShareActivity extends BaseActivity {
    private static final String SHARE_URL = "http://static.example/app_download/index.html";
    private static final String SHARE_IMAGE = "http://static.example/app_download/icon_90.png";

    public static Intent createIntent(Context context) {
        return new Intent(context, ShareActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share;
    }

    @Override
    protected int getTitleResId() {
        return R.string.share_center;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        getButton(R.id.share_app).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_app) {
            ShareDialog.newInstance(this, getString(R.string.app_name), "一起来学英语吧", SHARE_URL, SHARE_IMAGE, 1);
        }
    }
}
