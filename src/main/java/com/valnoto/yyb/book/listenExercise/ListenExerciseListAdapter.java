/*
 * Feeds a ListView with one row per ListenExerciseListItem, showing the item's name and a
 * question-count line built from its quantity. getView inflates the simple_list_item template for
 * each row that has no recycled view and caches the row's child views in a ListItemViewHolder
 * stored as the view tag. Later calls only rebind the text and the arrow icon. The list passed to
 * the constructor replaces the empty default, and getCount and getItem read it directly.
 */
package com.valnoto.yyb.book.listenExercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ListenExerciseListAdapter extends BaseAdapter {

    private List<ListenExerciseListItem> items = new ArrayList<ListenExerciseListItem>();
    private BookInfoItem bookInfo;
    private Context context;
    private ListView listView;

    /*-------------------- Constructors --------------------*/
    public ListenExerciseListAdapter(Context context, ListView listView,
                                     BookInfoItem bookInfo, List<ListenExerciseListItem> items) {
        this.context = context;
        this.bookInfo = bookInfo;
        this.listView = listView;
        // The caller's list reference is kept rather than copied, so later changes to that list
        // show up once the adapter is refreshed.
        this.items = items;
    }


    /*-------------------- Other functions --------------------*/
    public ListenExerciseListItem getListItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return items.get(i);
    }


    /*-------------------- Implement abstract functions --------------------*/
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getListItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder;

        ListenExerciseListItem jsonObject = getListItem(position);
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            holder = new ListItemViewHolder();

            // Generate ListItem from template
            convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);

            holder.leftImage = (ImageView) convertView.findViewById(R.id.list_left_image);
            holder.contentText = (TextView) convertView.findViewById(R.id.list_content);
            holder.subText = (TextView) convertView.findViewById(R.id.list_sub);
            holder.rightArrow = (ImageView)  convertView.findViewById(R.id.list_right_image);

            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }
        holder.rightArrow.setBackgroundResource( R.drawable.icon_right_arrow);
        holder.contentText.setText( jsonObject.name );
        // The count is wrapped in fixed text, so quantity 5 gives 共5题.
        holder.subText.setText("共" + jsonObject.quantity + "题");
        return convertView;
    }

    /*-------------------- ViewHolder --------------------*/
    public class ListItemViewHolder {
        public ImageView leftImage;
        public TextView contentText;
        public TextView subText;
        public ImageView rightArrow;
    }
}
