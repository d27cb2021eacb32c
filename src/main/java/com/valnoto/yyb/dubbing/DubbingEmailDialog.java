package com.valnoto.yyb.dubbing;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

/**
 * Contest sign-up: asks for an e-mail address and has the server send the entry form to it.
 */
public class DubbingEmailDialog extends BaseDialogFragment {

    public static void show(Activity activity) {
        DubbingEmailDialog dialog = new DubbingEmailDialog();
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dubbing_email_dialog;
    }

    @Override
    protected void initView(View rootView) {
        findView(R.id.dubbing_email_send).setOnClickListener(this);
        findView(R.id.dubbing_email_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dubbing_email_send:
                String email = getInputText(R.id.dubbing_email);
                if (TextUtils.isEmpty(email)) {
                    showError("请输入邮箱");
                    return;
                }
                showLoading();
                RetrofitManager.getInstance().getApiService().sendCompetitionTable(UserCache.getUid(), email).enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel callModel) {
                        hideLoading();
                        DubbingEmailDialog.this.showError("报名表已发送到邮箱");
                        dismissSelf();
                    }

                    @Override
                    public void showError(String error) {
                        hideLoading();
                        DubbingEmailDialog.this.showError(error);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel callModel) {
                        hideLoading();
                        DubbingEmailDialog.this.showError(callModel.msg);
                    }
                });
                break;
            case R.id.dubbing_email_cancel:
                dismissSelf();
                break;
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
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
}
