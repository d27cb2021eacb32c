/*
 * Dialog shown without arguments. When its host is a BaseActivity, it asks that activity to load
 * the eOnline point rule. Either of its two controls closes it.
 */
package com.valnoto.yyb.message;

import android.app.Activity;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.point.model.PointRuleEnum;

public class RestDialog extends BaseDialogFragment {
    public static void show(Activity activity) {
        RestDialog dialog = new RestDialog();
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rest_dialog;
    }

    @Override
    protected void initView(View view) {
        findView(R.id.rest_btn).setOnClickListener(this);
        findView(R.id.rest_close).setOnClickListener(this);
        // Any other kind of activity still shows the dialog, but without the rule lookup.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).loadPointRule(PointRuleEnum.eOnline);
        }
    }

    @Override
    public void resizeDialog() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rest_close:
            case R.id.rest_btn:
                dismissSelf();
                break;
        }
    }
}
