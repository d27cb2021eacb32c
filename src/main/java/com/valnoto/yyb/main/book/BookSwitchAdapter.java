/*
 * Binds textbook rows for a switch list. The row whose id matches selectedBookId gets the selected
 * state and a green box, and every other row gets a gray box.
 */
package com.valnoto.yyb.main.book;

import android.content.Context;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.List;

/**
 * 切换教材适配器
 */
public class BookSwitchAdapter extends BaseRecyclerAdapter<BookInfoItem> {

    private String selectedBookId;

    public BookSwitchAdapter(Context context, List<BookInfoItem> data,String selectedBookId){
        super(context, data);
        this.selectedBookId=selectedBookId;
    }


    @Override
    public int getItemLayout(int viewType) {
        return R.layout.book_switch_item;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, BookInfoItem item) {
        // Both the item id and selectedBookId are dereferenced here, so neither may be null.
        holder.itemView.setSelected(item.getId().equals(selectedBookId));
        if(selectedBookId.equals(item.getId())){
            holder.getLinearLayout(R.id.book_box).setBackgroundResource(R.drawable.box_green);
        }else{
            holder.getLinearLayout(R.id.book_box).setBackgroundResource(R.drawable.box_gray);
        }
        ImageLoader2.loadImage(holder.getImageView(R.id.iv_book_pic), item.getImage());
        holder.getTextView(R.id.iv_book_name).setText(item.getName());
    }

    /**
     * Only stores the id. A row's highlight changes when that row is bound again, so the caller
     * has to refresh the adapter.
     */
    public void setSelectedId(String selectedId){
        this.selectedBookId=selectedId;
    }
}
