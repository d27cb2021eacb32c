/*
 * Binds each video row of the play list, marking the selected row with its own play icon and
 * showing the cover, the offline or update mark, the title, the subtitle and the play count.
 * Callers move that mark through setSelectedPosition, which rebinds only the old and new rows.
 */
package com.valnoto.yyb.expand.expandPlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.utils.image.VideoThumbnailLoader;

import java.util.List;

public class ExpandPlayAdapter extends BaseRecyclerAdapter<ExpandVideoItem> {

    public ExpandPlayAdapter(Context context, List<ExpandVideoItem> list) {
        super(context, list);
        imageLoader = new VideoThumbnailLoader(context);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ExpandVideoItem model) {
        // Only the selected row gets the icon_play image; every other row gets icon_play5.
        if (position == selectedPosition) {
            holder.getImageView(R.id.video_play_icon).setImageResource(R.drawable.icon_play);
        } else {
            holder.getImageView(R.id.video_play_icon).setImageResource(R.drawable.icon_play5);
        }
        // The thumbnail's tag holds the key last loaded into it. A recycled view whose tag already
        // equals the cover URL keeps its image, and otherwise the view shows a placeholder before
        // loading.
        if (holder.getImageView(R.id.video_thumbnail).getTag() == null || !(holder.getImageView(R.id.video_thumbnail).getTag().equals(model.getBgkImg()))) {
            holder.getImageView(R.id.video_thumbnail).setTag(model.getBgkImg());
            holder.getImageView(R.id.video_thumbnail).setImageResource(R.drawable.pic_default);
            if (TextUtils.isEmpty(model.getBgkImg())) {
                // 没有封面图时从视频地址取缩略图
                holder.getImageView(R.id.video_thumbnail).setTag(model.getVideoPath());
                imageLoader.loadThumbnail(model.getVideoPath(), holder.getImageView(R.id.video_thumbnail));
            } else {
                ImageLoader2.loadImage(holder.getImageView(R.id.video_thumbnail), model.getBgkImg());
            }
        }

        // An item with a saved file shows the offline mark and never the update mark; otherwise
        // the update mark follows isNeedUpdate.
        if (TextUtils.isEmpty(model.getSaveFilePath())) {
            holder.getView(R.id.offline_tip).setVisibility(View.GONE);
            holder.getView(R.id.update_tip).setVisibility(model.isNeedUpdate() ? View.VISIBLE : View.GONE);
        } else {
            holder.getView(R.id.offline_tip).setVisibility(View.VISIBLE);
            holder.getView(R.id.update_tip).setVisibility(View.GONE);
        }

        holder.getTextView(R.id.video_title).setText(model.getName());
        holder.getTextView(R.id.video_remark).setText(model.getSubName());
        holder.getTextView(R.id.video_playnum).setText("播放次数 " + model.getPlayTimes());
    }

    /**
     * Starts at 0, so the first row is marked before any selection is made.
     */
    private int selectedPosition = 0;
    VideoThumbnailLoader imageLoader;

    @Override
    public int getItemLayout(int i) {
        return R.layout.expand_play_list_item;
    }

    /**
     * Both rows are rebound. For example, going from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelectedPosition(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
    }
}
