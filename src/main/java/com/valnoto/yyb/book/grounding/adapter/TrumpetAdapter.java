/*
 * Feeds a RecyclerView with one row per RectinfoBean. Each row shows its 1-based number and the
 * fixed trumpet4 image. Creation and binding are split into createHolder and bindHolder, which the
 * RecyclerView overrides call. A tap on a row passes the row's image view and position to the
 * OnTrumpetClickListener, if one is set.
 */
package com.valnoto.yyb.book.grounding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.model.RectinfoBean;

import java.util.List;

/***
 * 听力材料喇叭适配器
 * */
public class TrumpetAdapter extends RecyclerView.Adapter {
    private OnTrumpetClickListener listener;
    private List<RectinfoBean> items;
    private Context context;

    public TrumpetAdapter(List<RectinfoBean> rowInfo, Context context) {
        this.items = rowInfo;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class TrumpetViewHolder extends RecyclerView.ViewHolder {
        public TextView number;
        public ImageView image;

        public TrumpetViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.tv_number);
            image = (ImageView) itemView.findViewById(R.id.iv_trumpet);
        }
    }

    /**
     * The second argument is the view type forwarded from onCreateViewHolder, not a position, and
     * it is not used.
     */
    public TrumpetViewHolder createHolder(ViewGroup parent, int position) {
        TrumpetViewHolder holder = new TrumpetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_trumpet, parent, false));
        return holder;
    }

    public void bindHolder(final TrumpetViewHolder holder, final int position) {
        // Position 0 is shown as "1". The item data is not read, only the count of items.
        holder.number.setText("" + (position + 1));
        holder.image.setImageResource(R.drawable.trumpet4);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so setListener also applies to rows
                // bound before it was called. With no listener set, taps are ignored.
                if (listener != null)
                    listener.onItemClick(holder.image, position);
            }
        });
    }

    public void setListener(OnTrumpetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so the view type only passes through to createHolder.
        return createHolder(parent, viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TrumpetViewHolder) holder, position);
    }

    public interface OnTrumpetClickListener {
        void onItemClick(ImageView view, int position);
    }

}
