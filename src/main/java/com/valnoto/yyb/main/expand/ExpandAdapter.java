/*
 * Renders a flat list that mixes group titles and module tiles. Positions listed in groupPositions
 * use view type 1 and the title layout; all other positions use view type 0 with an image and a
 * name.
 */
package com.valnoto.yyb.main.expand;

import android.content.Context;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展适配器
 */
public class ExpandAdapter extends BaseRecyclerAdapter<ExpandItem> {

    /**
     * Replaced by the constructor argument. ExpandFragment passes the same list it uses to size
     * title rows, so both views of the data agree.
     */
    private List<Integer> groupPositions=new ArrayList<Integer>();

    public ExpandAdapter(Context context, List<ExpandItem> data,List<Integer> groupPositions) {
        super(context, data);
        this.groupPositions=groupPositions;
    }

    @Override
    public int getItemLayout(int viewType) {
        return viewType == 0 ?  R.layout.expand_item : R.layout.recycler_group_title;
    }

    @Override
    public int getItemViewType(int position) {
        // contains is a linear scan over the title positions, run on every bind.
        return groupPositions.contains(position) ? 1 : 0;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ExpandItem expand) {
        if (getItemViewType(position) == 0) {
            ImageLoader2.loadImage(holder.getImageView(R.id.expand_iv), expand.getThumbImg());
            holder.getTextView(R.id.expand_tv).setText(expand.getName());
        }else {
            holder.getTextView(R.id.group_title).setText(expand.getName());
        }
    }
}
