/*
 * Shows an overlay that draws a TipsView at the position given in the loc extra. It closes when
 * the root layout is tapped or the back key is pressed. Either way it saves IS_HIDE_TIP as true
 * and finishes with no transition animation.
 */
package com.valnoto.yyb.main;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;

public class TipsActivity extends BaseActivity {

    private RelativeLayout rootView;
    private int[] location;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tips;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.tips_rootview);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里设置跳过后的业务逻辑
                onNoticeRemoved();
            }
        });

        // The array is passed to TipsView unchanged; it is null when the loc extra is missing.
        location = getIntent().getIntArrayExtra("loc");
        TipsView tipsView = new TipsView(this);
        tipsView.setCircleLocation(location);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(tipsView, lp);

    }

    @Override
    protected void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is consumed by returning true, so it dismisses through onNoticeRemoved and the flag
        // is still saved. All other keys use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //这里设置跳过后的业务逻辑

            onNoticeRemoved();

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected int getStatusBarColor() {
        return R.color.colorTranslucent_black;
    }

    private void onApplySuccess() {
        CommonUtils.saveBoolean(this, "IS_HIDE_TIP", true);
    }

    private void onNoticeRemoved() {
        // The flag is saved before finishing, so both exit paths record it.
        onApplySuccess();
        finish();
        // Called right after finish so that the closing transition has no animation.
        overridePendingTransition(0, 0);
    }
}
