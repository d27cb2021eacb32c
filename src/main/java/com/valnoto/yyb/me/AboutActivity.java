/*
 * Shows the app name and version and four help links, each opening WebViewActivity with a HelpUrls
 * page, plus a check-update row that opens UpdateDialog. A new-update label replaces the update
 * icon when a user token is cached. It is also swapped in when the update broadcast arrives while
 * the screen is open. The receiver is registered in initData and unregistered in onDestroy, so the
 * two must stay paired.
 */
package com.valnoto.yyb.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.me.update.UpdateDialog;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout useDescBox;
    private LinearLayout userDescBox;
    private LinearLayout payDescBox;
    private LinearLayout disclaimerDescBox;
    private LinearLayout checkUpdateBox;
    /**
     * The icon and the new-update label are toggled together: the label becomes visible and the
     * icon is removed from layout.
     */
    private ImageView updateIcon;
    private TextView newUpdateTv;

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance that initData registered.
     */
    private BroadcastReceiver updateReceiver;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        TextView txtVersion = (TextView) findViewById(R.id.txt_version);
        txtVersion.setText(CommonUtils.getAppNameWithVersion(this));

        checkUpdateBox = (LinearLayout) findViewById(R.id.checkUpdate);
        checkUpdateBox.setOnClickListener(this);

        useDescBox = (LinearLayout) findViewById(R.id.useDesc);
        userDescBox = (LinearLayout) findViewById(R.id.userDesc);
        payDescBox = (LinearLayout) findViewById(R.id.payDesc);
        disclaimerDescBox = (LinearLayout) findViewById(R.id.disclaimerDesc);

        useDescBox.setOnClickListener(this);
        userDescBox.setOnClickListener(this);
        payDescBox.setOnClickListener(this);
        disclaimerDescBox.setOnClickListener(this);

        newUpdateTv = (TextView) findViewById(R.id.new_update);
        updateIcon = (ImageView) findViewById(R.id.img_checkUpdate);
        // Only a non-null cached token switches to the new-update label. Otherwise the layout's
        // default visibility stays until the broadcast arrives.
        if (UserCache.token != null) {
            newUpdateTv.setVisibility(View.VISIBLE);
            updateIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The same action string is checked again in onReceive, so both must change together.
        final IntentFilter intentFilter = new IntentFilter("com.valnoto.yyb.me.update");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Repeats the action check so other intents reaching this receiver leave the views
                // alone.
                if ("com.valnoto.yyb.me.update".equals(intent.getAction())) {
                    newUpdateTv.setVisibility(View.VISIBLE);
                    updateIcon.setVisibility(View.GONE);
                }
            }
        };
        // Registered on this activity until onDestroy, so updates arrive only while the screen exists.
        registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown; the receiver holds references to this activity's
        // views.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each help row reads its own label text for the page title, so the web page heading
        // matches the row the user tapped.
        switch (v.getId()) {
            case R.id.checkUpdate:
                UpdateDialog.show(AboutActivity.this, true);
                break;
            case R.id.useDesc:
                TextView useDescTv = (TextView) findViewById(R.id.txt_useDesc);
                // The intent is built with the application context and started from this activity;
                // the title comes from the row label and the address from HelpUrls.
                this.startActivity(WebViewActivity.createIntent(
                        App.getAppContext(),
                        useDescTv.getText().toString(),
                        HelpUrls.getUseDescUrl(), false, true, -1));
                break;
            case R.id.disclaimerDesc:
                TextView disclaimerTv = (TextView) findViewById(R.id.txt_disclaimerDesc);
                this.startActivity(WebViewActivity.createIntent(
                        App.getAppContext(),
                        disclaimerTv.getText().toString(),
                        HelpUrls.getDisclaimerUrl(), false, true, -1));
                break;
            case R.id.payDesc:
                TextView payTv = (TextView) findViewById(R.id.txt_payDesc);
                this.startActivity(WebViewActivity.createIntent(
                        App.getAppContext(),
                        payTv.getText().toString(),
                        HelpUrls.getPayDescUrl(), false, true, -1));
                break;
            case R.id.userDesc:
                TextView userDescTile = (TextView) findViewById(R.id.txt_userDesc);
                this.startActivity(WebViewActivity.createIntent(
                        App.getAppContext(),
                        userDescTile.getText().toString(),
                        HelpUrls.getUserDescUrl(), false, true, -1));
                break;
        }
    }

}
