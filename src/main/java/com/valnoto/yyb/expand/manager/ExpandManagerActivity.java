/*
 * Entry screen for video management, with three tappable boxes for watch history, collections and
 * the offline cache. The activity registers itself as the click listener of each box, and onClick
 * routes by view id to the matching screen's intent; any other id is ignored.
 */
package com.valnoto.yyb.expand.manager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheManagerActivity;
import com.valnoto.yyb.framework.base.BaseActivity;

public class ExpandManagerActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ExpandManagerActivity.class);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.expand_manager_activity;
    }

    @Override
    protected void initViews() {
        setTitle2("视频管理");
        // Passing this works because the activity inherits View.OnClickListener through
        // BaseActivity, and onClick below handles all three boxes.
        findCachedView(R.id.history_box).setOnClickListener(this);
        findCachedView(R.id.collect_box).setOnClickListener(this);
        findCachedView(R.id.offline_box).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_box:
                startActivity(ExpandHistoryActivity.newIntent(this));
                break;
            case R.id.collect_box:
                startActivity(ExpandCollectActivity.newIntent(this));
                break;
            case R.id.offline_box:
                startActivity(ExpandPlayCacheManagerActivity.newIntent(this, null));
                break;
            default:
                break;
        }
    }
}
