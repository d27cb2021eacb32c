/*
 * Binds each MallBookItem to a row of the mall book list: cover image, title, remark, price and a
 * buy button. Buy clicks go to the BuyClickListener given at construction, which gets the row
 * position and looks the item up itself.
 */
package com.valnoto.yyb.mall;

import android.content.Context;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.mall.model.MallBookItem;

import java.util.List;

public class MallBookAdapter extends BaseRecyclerAdapter<MallBookItem> {

    /**
     * Receives every buy-button click from every row; it is set once in the constructor and shared
     * by all rows.
     */
    private BuyClickListener buyClickListener;

    public MallBookAdapter(Context context, List<MallBookItem> datas, BuyClickListener listener) {
        super(context, datas);
        buyClickListener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, MallBookItem item) {
        // ImageLoader2 fetches the cover from item.getImage(), which setImage has already made
        // absolute.
        ImageLoader2.loadImage(holder.getImageView(R.id.book_image), item.getImage());
        holder.getTextView(R.id.book_title).setText(item.getTitle());
        holder.getTextView(R.id.book_remark).setText(item.getRemarks());
        // The float price is joined to the yuan sign by Java's float-to-string rules, so 12.5f
        // shows "¥12.5" and 12f shows "¥12.0".
        holder.getTextView(R.id.book_money).setText("¥" + item.getPriceYuan());
        holder.getButton(R.id.book_buy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anonymous listener captures the position passed to this bind, so the
                // listener must resolve the item through the adapter.
                buyClickListener.onBuyClick(position);
            }
        });
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.mall_book_list_item;
    }

    public interface BuyClickListener {
        void onBuyClick(int position);
    }
}
