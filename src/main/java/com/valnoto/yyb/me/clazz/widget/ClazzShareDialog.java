package com.valnoto.yyb.me.clazz.widget;

import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;

/**
 * The share dialog with one more button that copies the class invitation.
 */
public class ClazzShareDialog extends ShareDialog {

    public interface CopyListener {
        void onCopy();
    }

    private CopyListener copyListener;

    public static ClazzShareDialog newInstance(String title, String summary, String shareUrl, String imageUrl) {
        ClazzShareDialog dialog = new ClazzShareDialog();
        dialog.setArguments(ShareDialog.newInstance(title, summary, shareUrl, imageUrl).getArguments());
        return dialog;
    }

    public void setCopyListener(CopyListener copyListener) {
        this.copyListener = copyListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_clazz_share;
    }

    @Override
    protected void initView(View v) {
        super.initView(v);
        findView(R.id.copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.copy) {
            if (copyListener != null) {
                copyListener.onCopy();
            }
        } else {
            super.onClick(v);
        }
    }
}
