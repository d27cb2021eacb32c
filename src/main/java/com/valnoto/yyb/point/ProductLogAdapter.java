/*
 * Shows goods-exchange history in the same record_list_item layout and view ids as the point
 * history. Every row is a cost, so it is always red.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.point.model.ProductLogItem;

import java.util.List;

public class ProductLogAdapter extends BaseRecyclerAdapter<ProductLogItem> {

    public ProductLogAdapter(Context context, List<ProductLogItem> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, ProductLogItem item) {
        holder.getTextView(R.id.record_list_date).setText(item.getCreateDate());
        // A minus sign is put before the stored value, so 300 is shown as "-300".
        holder.getTextView(R.id.record_list_point).setText("-" + item.getProductPoint());
        holder.getTextView(R.id.record_list_point).setTextColor(ContextCompat.getColor(context, R.color.red));
        holder.getTextView(R.id.record_list_content).setText(item.getProductName());
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.record_list_item;
    }
}
