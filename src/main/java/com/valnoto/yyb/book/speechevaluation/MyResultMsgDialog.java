/*
 * Shows a one-message dialog. showMessage stores the text in the fragment arguments under "msg",
 * and initView reads it back and puts it in the text view. A tap on the text or on its surrounding
 * layout dismisses the dialog. The loading, visibility and release hooks are empty, and the dialog
 * reports itself as cancelable.
 */
package com.valnoto.yyb.book.speechevaluation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

/**
 * 一些提示信息
 */

public class MyResultMsgDialog extends BaseDialogFragment {

    public static void showMessage(Activity context, String msg) {
        MyResultMsgDialog dialog = new MyResultMsgDialog();
        Bundle args = new Bundle();;
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.showFragment(context, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.result_detail;
    }

    @Override
    protected void initView(View contentView) {
        Bundle args = getArguments();
        // The arguments are always set by showMessage; a dialog created some other way would have
        // none here.
        String msg = args.getString("msg");
        TextView resultText= findTextView(R.id.tv_result_msg);
        resultText.setText(msg);
        LinearLayout relativeLayout=findLinearLayout(R.id.result_view);
        // Both the text and its container dismiss on tap, so the user can close the dialog by
        // touching anywhere in its layout.
        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSelf();
            }
        });
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissSelf();
            }
        });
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
}
