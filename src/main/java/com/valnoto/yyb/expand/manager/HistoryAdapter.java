/*
 * Binds watch-history entries to recycler rows. Each row gets the cover image, or a thumbnail
 * taken from the video when there is no cover, and an offline marker when the item has a saved
 * file. It also gets the title, subtitle and the item's createDate as "yyyy-MM-dd HH:mm:ss".
 * Unlike the collect list, it has no star and no callback beyond the base adapter's item click.
 */
package com.valnoto.yyb.expand.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.utils.image.VideoThumbnailLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryAdapter extends BaseRecyclerAdapter<ExpandVideoItem> {
    /**
     * One calendar and one formatter serve every row; the calendar is set from the item's
     * milliseconds right before formatting, so no earlier row's time is used.
     */
    Calendar         calendar   = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    VideoThumbnailLoader imageLoader;

    public HistoryAdapter(Context context, List<ExpandVideoItem> data) {
        super(context, data);
        imageLoader = new VideoThumbnailLoader(context);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.expand_history_item;
    }


    @Override
    public void convert(final BaseViewHolder holder, int position, ExpandVideoItem item) {
        // Reset to the placeholder so a reused row does not show the last item's picture while the
        // new one loads.
        holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
        if (!TextUtils.isEmpty(item.getBgkImg())) {
            ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), item.getBgkImg());
        } else {
            // without a cover image, a thumbnail is taken from the video itself
            holder.getImageView(R.id.video_thumbnail).setTag(item.getVideoPath());
            imageLoader.loadThumbnail(item.getVideoPath(), holder.getImageView(R.id.video_thumbnail));
        }

        if (TextUtils.isEmpty(item.getSaveFilePath())) {
            holder.getView(R.id.offline_tip).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.offline_tip).setVisibility(View.VISIBLE);
        }

        holder.getTextView(R.id.video_title).setText(item.getName());
        holder.getTextView(R.id.video_remark).setText(item.getSubName());
        calendar.setTimeInMillis(item.getCreateDate());
        holder.getTextView(R.id.history_date).setText(dateFormat.format(calendar.getTime()));
    }

}
