/*
 * Shows one award message passed in as a MessageItem. show stores the item in the arguments bundle
 * under item, and initView reads it back to fill the title, content, remarks and optional award
 * image. The main button opens the linked news entry in NewsActivity and then closes. The close
 * icon and the cancel button only close.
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

public class MessageAwardsDialog extends BaseDialogFragment {

    private MessageItem messageItem;

    public static void show(Activity activity, MessageItem messageItem) {
        MessageAwardsDialog dialog = new MessageAwardsDialog();
        Bundle arg = new Bundle();
        arg.putParcelable("item", messageItem);
        dialog.setArguments(arg);
        dialog.showFragment(activity, dialog);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_awards_dialog;
    }

    @Override
    protected void initView(View view) {
        findButton(R.id.message_btn).setOnClickListener(this);
        findButton(R.id.message_cancel_btn).setOnClickListener(this);
        findImageView(R.id.message_close).setOnClickListener(this);

        // The item arrives only through the arguments, so a bundle without item leaves messageItem
        // null and the next line fails.
        messageItem = getArguments().getParcelable("item");

        findTextView(R.id.message_title).setText(messageItem.getTitle());
        findTextView(R.id.message_tv).setText(messageItem.getContent());
        findTextView(R.id.message_tip).setText(messageItem.getRemarks());
        // With no award image URL, the image view keeps whatever its layout sets.
        if (!TextUtils.isEmpty(messageItem.getAwardImage())) {
            ImageLoader2.loadImage(findImageView(R.id.message_image), messageItem.getAwardImage());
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
            case R.id.message_close:
                dismissSelf();
                break;

            case R.id.message_btn:
                // Builds a minimal NewsListItem from the ad id and title, whatever adId holds, and
                // opens it before dismissing.
                NewsListItem newsListItem = new NewsListItem();
                newsListItem.setId(messageItem.getAdId());
                newsListItem.setTitle(messageItem.getTitle());
                startActivity(NewsActivity.newIntent(activity,
                        newsListItem, 1));
                dismissSelf();
                break;
            case R.id.message_cancel_btn:
                dismissSelf();
                break;
        }
    }
}
