/*
 * Shows a goods list split into sections, where the positions in titlePositions are heading rows
 * and all other positions are goods rows. getItemViewType marks headings as type 1 and goods as
 * type 0, getItemLayout picks the matching layout, and convert binds whichever kind of row it
 * gets. Clicks go to MallGoodsListener. Heading rows still need a GoodsItem in the data list,
 * because its name is used as the section title.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.point.model.GoodsItem;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsAdapter extends BaseRecyclerAdapter<GoodsItem> {
    /**
     * Adapter positions of heading rows, counted in the same index space as the data list.
     */
    private List<Integer> titlePositions = new ArrayList<>();
    private MallGoodsListener listener;

    public MallGoodsAdapter(Context context, List<GoodsItem> data, List<Integer> titlePositions, MallGoodsListener listener) {
        super(context, data);
        // The caller's list is kept by reference, so later changes to it change getItemViewType.
        this.titlePositions = titlePositions;
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, GoodsItem item) {
        if (getItemViewType(position) == 0) {
            ImageLoader2.loadImage(holder.getImageView(R.id.mall_goods_iv), item.getImage());
            // A point value of 200 is shown as "200积分".
            holder.getTextView(R.id.mall_goods_point).setText(item.getPoint() + "积分");
            holder.getTextView(R.id.mall_goods_name).setText(item.getName());
            // The button's text, background, enabled state and listener are reset on every bind.
            // Holders are reused, so a row that was grayed out for an owned item would otherwise
            // stay gray.
            holder.getButton(R.id.mall_goods_btn).setText("兑换");
            holder.getButton(R.id.mall_goods_btn).setBackgroundResource(R.drawable.btn_orange);
            holder.getButton(R.id.mall_goods_btn).setEnabled(true);
            holder.getButton(R.id.mall_goods_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the raw adapter position, with heading rows included. With headings
                    // at 0 and 4, the third goods row under the second heading reports 7.
                    listener.onBuyClick(position);
                }
            });
            //已购买的配音商品
            if (!TextUtils.isEmpty(item.getDubbingId()) && item.isDubbinghasBuy()) {
                holder.getButton(R.id.mall_goods_btn).setEnabled(false);
                holder.getButton(R.id.mall_goods_btn).setText("已拥有");
                holder.getButton(R.id.mall_goods_btn).setBackgroundResource(R.drawable.btn_gray);
            }
        } else {
            // Heading rows show the name of the placeholder GoodsItem at this position.
            holder.getTextView(R.id.mall_name).setText(item.getName());
            holder.getTextView(R.id.mall_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the section's index among the headings, not its adapter position.
                    // With titlePositions [0, 4, 9], tapping "more" on row 4 sends 1.
                    listener.onMoreClick(titlePositions.indexOf(position));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (titlePositions.contains(position)) return 1;
        return 0;
    }

    @Override
    public int getItemLayout(int viewType) {
        if (viewType == 0) return R.layout.mall_goods_item;
        return R.layout.mall_title_item;
    }

    public interface MallGoodsListener {
        void onBuyClick(int position);

        void onMoreClick(int position);
    }
}
