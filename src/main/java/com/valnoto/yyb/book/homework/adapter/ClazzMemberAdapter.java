/*
 * Shows a class's members, each with a name, an avatar, and a marker image that is visible only
 * when the status is "1". The avatar starts as a default drawable, and ImageLoader2 replaces it
 * when the photo path is non-empty. A path containing "http" is loaded as it is; any other path is
 * appended to a fixed base address.
 */
package com.valnoto.yyb.book.homework.adapter;

import android.content.Context;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.HomeworkCompleteItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;

import java.util.List;

public class ClazzMemberAdapter extends BaseRecyclerAdapter<HomeworkCompleteItem> {

    public ClazzMemberAdapter(Context context,List data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, HomeworkCompleteItem item) {
        // The status is compared with equals on the item's value, so getStatus() must not return
        // null here.
        if(item.getStatus().equals("1"))
        {
            holder.getImageView(R.id.image).setVisibility(View.VISIBLE);
        }
        else
        {
            holder.getImageView(R.id.image).setVisibility(View.GONE);
        }
        holder.getTextView(R.id.tv_clazz_name).setText(item.getStudentName());
        CircleImageView imageView =  holder.getCircleImageView(R.id.circle_image);
        // The default image is set before any load, so a recycled row whose member has no photo
        // does not keep the previous member's avatar.
        imageView.setImageResource(R.drawable.icon_jfb_icon);
        if(imageView != null) {

            String contentPath = item.getPhoto();
            if(contentPath == null || contentPath.length() == 0)
            {
                // 没有头像时保留默认图片
            }
            else if(contentPath.contains("http")){
                ImageLoader2.loadImage(imageView,contentPath);
            }
            else
            {
                // A relative photo path such as "/a.jpg" is appended to the fixed base address.
                ImageLoader2.loadImage(imageView,"http://www.homework.example:8088"+contentPath);
            }
        }
    }

    @Override
    public int getItemLayout(int position) {
        return R.layout.item_clazz_members;
    }
}
