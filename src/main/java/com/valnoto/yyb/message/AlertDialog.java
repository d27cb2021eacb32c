/*
 * Single-button alert whose title, body and button text come from the arguments bundle under the
 * keys title, context and btnStr.
 */
package com.valnoto.yyb.message;

import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

public class AlertDialog extends BaseDialogFragment {
    private OnAlertClickListener listener;

    public void setOnAlertClickListener(OnAlertClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alert_dialog;
    }

    @Override
    protected void initView(View view) {
        // The arguments bundle must be set before the dialog is shown, because initView reads all
        // three keys from it.
        findView(R.id.alert_btn).setOnClickListener(this);
        findTextView(R.id.alert_title).setText(getArguments().getString("title"));
        findTextView(R.id.alert_context).setText(getArguments().getString("context"));
        findButton(R.id.alert_btn).setText(getArguments().getString("btnStr"));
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
            case R.id.alert_btn:
                // The boolean returned by onConfirm is not used, and this handler does not dismiss
                // the dialog; with no listener the click does nothing.
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
        }
    }

    public interface OnAlertClickListener {
        boolean onConfirm();
    }
}
