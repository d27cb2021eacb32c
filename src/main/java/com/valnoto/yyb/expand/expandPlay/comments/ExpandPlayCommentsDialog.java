package com.valnoto.yyb.expand.expandPlay.comments;

import android.app.Activity;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;

/**
 * Reply box opened from a comment row. Comments have no server call yet (the model serves a fixed
 * sample), so sending only closes the box.
 */
public class ExpandPlayCommentsDialog extends BaseDialogFragment {

    public static void show(Activity activity) {
        ExpandPlayCommentsDialog dialog = new ExpandPlayCommentsDialog();
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.expand_play_comments_dialog;
    }

    @Override
    protected void initView(View rootView) {
        findView(R.id.comment_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comment_send) {
            dismissSelf();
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
