/*
 * Binds each reply row to its content, date, poster name and avatar.
 */
package com.valnoto.yyb.news.replyList;

import android.content.Context;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class NewsReplyListAdapter extends BaseRecyclerAdapter<NewsReplyItem> {

    public NewsReplyListAdapter(Context context, List<NewsReplyItem> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, NewsReplyItem item) {
        holder.getTextView(R.id.news_reply_content).setText(item.getContent());
        holder.getTextView(R.id.news_reply_date).setText(item.getDate());
        holder.getTextView(R.id.news_reply_user_name).setText(item.getPname());
        // Unlike the news list, the avatar is loaded for every row, even when the URL is empty.
        ImageLoader2.loadAvatar(holder.getImageView(R.id.news_reply_user_img), item.getPhotoUrl());
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.activity_news_reply_list_item;
    }
}
