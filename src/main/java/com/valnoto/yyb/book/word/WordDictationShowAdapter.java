package com.valnoto.yyb.book.word;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.word.model.WordDictationItem;

import java.util.List;

/**
 * Lists the words of a unit with their paraphrase (or the download message) and a play button
 * that shows whether the word is playing.
 */
public class WordDictationShowAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onWordClick(int position);
    }

    private Context context;
    private ListView listView;
    private List<WordDictationItem> items;
    private ItemClickListener listener;

    public WordDictationShowAdapter(Context context, ListView listView, List<WordDictationItem> items, ItemClickListener listener) {
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.listener = listener;
    }

    public WordDictationItem getWordItem(int position) {
        return items.get(position);
    }

    public void setWordItem(int position, WordDictationItem item) {
        items.set(position, item);
    }

    /**
     * Rebinds the row of this position if it is on screen.
     */
    public void refreshItem(int position) {
        int first = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(position - first);
        if (view != null) {
            getView(position, view, listView);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getWordItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);
        }
        WordDictationItem item = getWordItem(position);
        ((TextView) convertView.findViewById(R.id.list_content)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.list_sub)).setText(TextUtils.isEmpty(item.getMsg()) ? item.getParaphrase() : item.getMsg());
        ImageView playImage = (ImageView) convertView.findViewById(R.id.list_right_image);
        playImage.setImageResource(item.isPlaying() ? R.drawable.icon_pause : R.drawable.icon_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWordClick(position);
            }
        });
        return convertView;
    }
}
