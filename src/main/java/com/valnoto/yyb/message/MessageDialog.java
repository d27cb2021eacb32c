/*
 * Generic message dialog driven by a MessageItem in its arguments. The title row and the image
 * appear only when the item has data for them. Both the button and the close icon end the dialog
 * the same way: they open the linked news entry when the item carries an ad id, notify the
 * optional dismiss listener, then dismiss. There are two static entry points, and only
 * showWithListener attaches that listener.
 */
package com.valnoto.yyb.message;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.news.NewsActivity;
import com.valnoto.yyb.news.NewsListItem;

public class MessageDialog extends BaseDialogFragment {

    private MessageItem messageItem;
    private OnMessageDismissListener listener;

    public static void show(Activity activity, MessageItem messageItem) {
        MessageDialog dialog = new MessageDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("item", messageItem);
        dialog.setArguments(arg);
        dialog.showFragment(activity, dialog);
    }

    public static void showWithListener(Activity activity, MessageItem messageItem,
                                        OnMessageDismissListener listener) {
        MessageDialog dialog = new MessageDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("item", messageItem);
        dialog.setArguments(arg);
        // The listener is kept in the field, not in the bundle, so only this instance holds it;
        // show leaves it null.
        dialog.listener = listener;
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_dialog;
    }

    @Override
    protected void initView(View view) {
        findButton(R.id.message_btn).setOnClickListener(this);
        findImageView(R.id.message_close).setOnClickListener(this);

        messageItem = getArguments().getParcelable("item");

        // The title box is made visible only for a non-empty title; otherwise it keeps the
        // visibility its layout gives it.
        if (!TextUtils.isEmpty(messageItem.getTitle())) {
            findView(R.id.message_title_box).setVisibility(View.VISIBLE);
            findTextView(R.id.message_title).setText(messageItem.getTitle());
        }
        findTextView(R.id.message_tv).setText(messageItem.getContent());
        findTextView(R.id.message_tip).setText(messageItem.getRemarks());
        // A non-empty awardImage URL takes priority. Otherwise a non-zero showImage is used as a
        // drawable resource id, and the default of 0 shows no image. For example, an item with no
        // URL whose showImage holds a drawable id shows that drawable.
        if (!TextUtils.isEmpty(messageItem.getAwardImage())) {
            findImageView(R.id.message_image).setVisibility(View.VISIBLE);
            ImageLoader2.loadImage(findImageView(R.id.message_image), messageItem.getAwardImage());
        } else if (messageItem.getShowImage() != 0) {
            findImageView(R.id.message_image).setVisibility(View.VISIBLE);
            findImageView(R.id.message_image)
                    .setImageResource(messageItem.getShowImage());
        }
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
            case R.id.message_btn:
            // Both controls share one path: the ad link first, then the listener, then dismissal,
            // so the listener runs before the dialog is gone.
            case R.id.message_close:
                // An empty or null adId skips the news screen and only closes.
                if (!TextUtils.isEmpty(messageItem.getAdId())) {
                    NewsListItem newsListItem = new NewsListItem();
                    newsListItem.setId(messageItem.getAdId());
                    newsListItem.setTitle(messageItem.getTitle());
                    startActivity(NewsActivity.newIntent(activity,
                            newsListItem, 1));
                }
                if (listener != null) {
                    listener.onDismiss();
                }
                dismissSelf();
                break;
        }
    }

    public interface OnMessageDismissListener {
        void onDismiss();
    }
}
