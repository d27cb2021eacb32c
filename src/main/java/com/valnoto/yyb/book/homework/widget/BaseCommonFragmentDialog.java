package com.valnoto.yyb.book.homework.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

/**
 * Title, message and cancel/confirm buttons. Confirm dismisses the dialog and calls the callback;
 * cancel only dismisses it.
 */
public class BaseCommonFragmentDialog extends BaseDialogFragment {

    private ConfirmCallback callback;

    public interface ConfirmCallback {
        void onConfirm();
    }

    public static void show(Activity activity, String title, String message, ConfirmCallback callback) {
        BaseCommonFragmentDialog dialog = new BaseCommonFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialog.setArguments(bundle);
        dialog.callback = callback;
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base_common;
    }

    @Override
    protected void initView(View view) {
        findTextView(R.id.tv_title).setText(getArguments().getString("title"));
        findTextView(R.id.tv_message).setText(getArguments().getString("message"));
        findView(R.id.btn_cancel).setOnClickListener(this);
        findView(R.id.btn_sure).setOnClickListener(this);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismissSelf();
                break;
            case R.id.btn_sure:
                dismissSelf();
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
        }
    }
}
