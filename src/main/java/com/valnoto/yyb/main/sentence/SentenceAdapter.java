/*
 * Binds each SentenceItem to one sentence_item row: getItemLayout names the row layout, and
 * convert fills its thumbnail, day, weekday, content, date and hit count for the item at that
 * position.
 */
package com.valnoto.yyb.main.sentence;

import android.content.Context;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.adapter.BaseViewHolder;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.main.sentence.model.SentenceItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SentenceAdapter extends BaseRecyclerAdapter<SentenceItem> {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public SentenceAdapter(Context context, List<SentenceItem> items) {
        super(context, items);
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.sentence_item;
    }

    @Override
    public void convert(BaseViewHolder holder, int index, SentenceItem element) {
        ImageLoader2.loadImage(holder.getImageView(R.id.image), element.getThumbImgpath());
        // Concatenating with an empty string makes a String, so the value never reaches the
        // TextView.setText(int) overload that looks up a string resource id; the hit count below
        // does the same.
        holder.getTextView(R.id.day).setText(element.getDay() + "");
        holder.getTextView(R.id.week).setText(element.getWeek());
        holder.getTextView(R.id.content).setText(element.getContent());
        holder.getTextView(R.id.date).setText(element.getPublishDate());
        holder.getTextView(R.id.hits).setText(element.getScanCount() + "");
    }
}
