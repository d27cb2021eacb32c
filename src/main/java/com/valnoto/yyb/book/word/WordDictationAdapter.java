package com.valnoto.yyb.book.word;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;

import java.util.List;

/**
 * Lists word dictation units by name with their word count; rows from the third on show a lock
 * while the book is not bought.
 */
public class WordDictationAdapter extends BaseAdapter {

    private Context context;
    private List<WordDictationListItem> items;
    private BookInfoItem bookItem;

    public WordDictationAdapter(Context context, List<WordDictationListItem> items, BookInfoItem bookItem) {
        this.context = context;
        this.items = items;
        this.bookItem = bookItem;
    }

    public WordDictationListItem getDictationItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDictationItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);
        }
        WordDictationListItem item = getDictationItem(position);
        ((TextView) convertView.findViewById(R.id.list_content)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.list_sub)).setText("共" + item.getQuantity() + "个单词");
        ImageView rightImage = (ImageView) convertView.findViewById(R.id.list_right_image);
        rightImage.setBackgroundResource(!bookItem.isBuy() && position >= 2 ? R.drawable.icon_lock : R.drawable.icon_right_arrow);
        return convertView;
    }
}
