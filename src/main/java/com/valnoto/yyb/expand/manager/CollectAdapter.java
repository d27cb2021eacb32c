/*
 * Binds collected videos to the rows of a recycler list, one row per ExpandVideoItem. Each bind
 * picks a thumbnail source and toggles an offline marker. It fills in the title, subtitle and a
 * formatted date, and draws a full or empty star from the item's collect flag. Star taps are
 * passed, with the row position, to the CollectClickListener given by the hosting screen; the
 * adapter never changes an item itself.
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

public class CollectAdapter extends BaseRecyclerAdapter<ExpandVideoItem> {
    /**
     * Shared by every row: the calendar is set from the item's millisecond timestamp just before
     * each format, so one instance serves all binds without carrying a time over.
     */
    Calendar         calendar       = Calendar.getInstance();
    /**
     * Formats in the device's default time zone, e.g. a createDate of 0 prints as "1970-01-01
     * 08:00:00" when the zone is UTC+8.
     */
    SimpleDateFormat dateFormat     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    VideoThumbnailLoader imageLoader;
    private CollectClickListener listener;


    public CollectAdapter(Context context, List<ExpandVideoItem> data, CollectClickListener listener) {
        super(context, data);
        this.listener = listener;
        imageLoader = new VideoThumbnailLoader(context);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.expand_collect_item;
    }


    @Override
    public void convert(final BaseViewHolder holder, final int position, ExpandVideoItem item) {
        // Placeholder first, so a reused row does not keep the previous item's picture while the
        // new one loads.
        holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
        if (!TextUtils.isEmpty(item.getBgkImg())) {
            ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), item.getBgkImg());
        } else {
            // without a cover image, a thumbnail is taken from the video itself
            holder.getImageView(R.id.video_thumbnail).setTag(item.getVideoPath());
            imageLoader.loadThumbnail(item.getVideoPath(), holder.getImageView(R.id.video_thumbnail));
        }

        // Both branches set visibility, so a reused row never keeps the marker of an earlier item
        // that had a saved file.
        if (TextUtils.isEmpty(item.getSaveFilePath())) {
            holder.getView(R.id.offline_tip).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.offline_tip).setVisibility(View.VISIBLE);
        }

        holder.getTextView(R.id.video_title).setText(item.getName());
        holder.getTextView(R.id.video_remark).setText(item.getSubName());
        calendar.setTimeInMillis(item.getCreateDate());
        holder.getTextView(R.id.collect_date).setText(dateFormat.format(calendar.getTime()));
        if (item.isCollectStatus()) {
            holder.getImageView(R.id.collect_iv).setImageResource(R.drawable.icon_star_full);
        } else {
            holder.getImageView(R.id.collect_iv).setImageResource(R.drawable.icon_star);
        }
        // The position reported is the one captured at bind time; with a null listener, taps are
        // ignored.
        holder.getImageView(R.id.collect_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectClick(position);
                }
            }
        });
    }

    public interface CollectClickListener {
        void onCollectClick(int position);
    }
}
