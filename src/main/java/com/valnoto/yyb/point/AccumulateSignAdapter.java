/*
 * Binds each row of a sign-in list from a two-string array into the accumulate_sign_item layout,
 * one string per text view.
 */
package com.valnoto.yyb.point;

import android.content.Context;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;

import java.util.List;

public class AccumulateSignAdapter extends BaseRecyclerAdapter<String[]> {

    public AccumulateSignAdapter(Context context, List<String[]> data) {
        super(context, data);
    }

    @Override
    public void convert(BaseViewHolder holder, int position, String[] item) {
        // Only indexes 0 and 1 are read, so every array needs at least two entries; a shorter one
        // throws ArrayIndexOutOfBoundsException.
        holder.getTextView(R.id.accumlate_tv1).setText(item[0]);
        holder.getTextView(R.id.accumlate_tv2).setText(item[1]);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.accumulate_sign_item;
    }
}
