/*
 * Binds news list items to rows, showing date, title, summary and hit count, plus the image when
 * the item has a URL.
 */
package com.valnoto.yyb.news;

import android.content.Context;
import android.text.TextUtils;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class NewsListAdapter extends BaseRecyclerAdapter<NewsListItem> {

    public NewsListAdapter(Context context, List<NewsListItem> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, NewsListItem item) {
        holder.getTextView(R.id.news_list_date).setText(item.getDate());
        holder.getTextView(R.id.news_list_title).setText(item.getTitle());
        holder.getTextView(R.id.news_list_summary).setText(item.getSummary());
        // Concatenating with "" passes a String. setText with an int would be read as a resource
        // id.
        holder.getTextView(R.id.news_list_hits).setText("" + item.getHits());
        // A null or empty URL skips loading and leaves the image view untouched.
        if (!TextUtils.isEmpty(item.getImage()))
            ImageLoader2.loadImage(holder.getImageView(R.id.news_list_image), item.getImage());
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.activity_news_list_item;
    }
}
