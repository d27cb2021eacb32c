/*
 * Shows point history rows in record_list_item. Gains get a leading plus sign and the primary text
 * color. Any other change is shown in red.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.point.model.PointRecordItem;

import java.util.List;

public class PointRecordAdapter extends BaseRecyclerAdapter<PointRecordItem> {

    public PointRecordAdapter(Context context, List<PointRecordItem> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, PointRecordItem item) {
        holder.getTextView(R.id.record_list_date).setText(item.getRecordDate());
        // A value of 5 is shown as "+5". A value of -20 already carries its minus sign from the
        // int, so it is shown as "-20". Zero is shown as "0" and falls into the red branch.
        holder.getTextView(R.id.record_list_point).setText((item.getChangePoint() > 0 ? "+" : "") + item.getChangePoint());
        if (item.getChangePoint() > 0)
            holder.getTextView(R.id.record_list_point).setTextColor(ContextCompat.getColor(context, R.color.textPrimary));
        else
            holder.getTextView(R.id.record_list_point).setTextColor(ContextCompat.getColor(context, R.color.red));
        holder.getTextView(R.id.record_list_content).setText(item.getRuleName());
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.record_list_item;
    }
}
