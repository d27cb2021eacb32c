/*
 * Opens a screen that only inflates its layout and sets its title; it loads no data, and callers
 * build the launching intent with newIntent.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.content.Intent;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;

public class ContinuitySignActivity extends BaseActivity {
  public static Intent newIntent(Context context) {
    return new Intent(context, ContinuitySignActivity.class);
  }

  @Override protected int getLayoutResId() {
    return R.layout.continuity_sign_activity;
  }

  @Override protected void initViews() {
    setTitle2("连续签到");
  }

  @Override protected void initData() {

  }
}
