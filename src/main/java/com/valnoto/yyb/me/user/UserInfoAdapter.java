/*
 * Binds profile rows: position 0 uses the photo layout, loading the image from the item's value
 * and showing its title as the login name. Every other position uses a title/content row whose
 * arrow shows only when the item is enabled.
 */
package com.valnoto.yyb.me.user;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

public class UserInfoAdapter extends BaseRecyclerAdapter<UserInfoItem> {
    public UserInfoAdapter(Context context, List<UserInfoItem> list){
        super(context, list);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, UserInfoItem item) {
        // View type and layout depend only on position, so the photo row must be first in the
        // list.
        if(getItemViewType(position) == 0) {
            ImageView photo = holder.getImageView(R.id.photo);
            ImageLoader2.loadImage(photo, item.getValue());
            holder.getTextView(R.id.login_name_tv).setText(item.getTitle());
        } else {
            holder.getTextView(R.id.list_name).setText(item.getTitle());
            holder.getTextView(R.id.list_content).setText(item.getValue());
            holder.getImageView(R.id.list_right_image).setVisibility(item.isEnable() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemLayout(int position) {
        return position == 0 ? R.layout.user_info_photo_item : R.layout.simple_list_item_4;
    }
}
