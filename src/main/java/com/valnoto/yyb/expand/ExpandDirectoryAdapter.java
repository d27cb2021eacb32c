/*
 * Binds directory entries to two row layouts. Position 0 always uses the header layout with a
 * large image and a remark, and every other position uses the entry layout with a thumbnail,
 * title, subtitle, play count and episode count. getItemViewType and getItemLayout must agree that
 * type 0 means the header, and convert branches on the same type to choose which views to fill.
 */
package com.valnoto.yyb.expand;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class ExpandDirectoryAdapter extends BaseRecyclerAdapter<ExpandDirectoryItem> {

    public ExpandDirectoryAdapter(Context context, List<ExpandDirectoryItem> dataList) {
        super(context, dataList);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ExpandDirectoryItem item) {
        int viewType = getItemViewType(position);
        // For the header row, getName holds the remarks text that ExpandDirectoryActivity copied
        // into the item it inserted at position 0.
        if (viewType == 0) {
            ImageView titleImageView = holder.getImageView(R.id.title_iv);
            ImageLoader2.loadImage(titleImageView, item.getBgkImg());

            TextView remarkTextView = holder.getTextView(R.id.title_remark);
            remarkTextView.setText(item.getName());
        } else {
            ImageView imageView = holder.getImageView(R.id.video_thumbnail);
            ImageLoader2.loadImage(imageView, item.getBgkImg());

            TextView titleTextView = holder.getTextView(R.id.group_title);
            titleTextView.setText(item.getName());

            TextView remarks = holder.getTextView(R.id.expand_remark);
            remarks.setText(item.getSubName());

            TextView playCount = holder.getTextView(R.id.expand_playnum);
            // The count is shown with a fixed suffix, so 120 is shown as "120次播放".
            playCount.setText(item.getPlayTimes() + "次播放");

            TextView entryCount = holder.getTextView(R.id.expand_size);
            // The episode count is shown the same way, so 12 is shown as "12集全".
            entryCount.setText(item.getEntryNum() + "集全");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, so any item placed at position 0 is drawn as the
        // header.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemLayout(int viewType) {
        return viewType == 0 ? R.layout.expand_directory_header : R.layout.expand_directory_item;
    }
}
