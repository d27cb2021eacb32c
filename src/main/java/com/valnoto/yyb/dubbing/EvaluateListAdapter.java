/*
 * Feeds a ListView with evaluation rows, each showing an avatar, a name, a five-star rating, the
 * content text and a creation date. getView inflates the row layout only when there is no view to
 * recycle. It caches the row's child views in an EvaluateViewHolder stored as the view's tag, and
 * bindView fills that holder from the item at the same position. The adapter holds the caller's
 * list by reference, so changes to that list or additions through addEvaluateItem only appear once
 * the ListView is told the data changed.
 */
package com.valnoto.yyb.dubbing;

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
import com.valnoto.yyb.dubbing.model.KanTuPeiYinEvaluateListItem;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class EvaluateListAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    /**
     * This empty list is always replaced by the constructor's argument; passing null there makes
     * getCount throw.
     */
    private List<KanTuPeiYinEvaluateListItem> items = new ArrayList<KanTuPeiYinEvaluateListItem>();

    public EvaluateListAdapter(Context context, ListView listView, List<KanTuPeiYinEvaluateListItem> items) {
        this.context = context;
        this.listView = listView;
        this.items = items;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById; stars holds star1 to star5
     * in order so bindView can address them by index 0 to 4.
     */
    public class EvaluateViewHolder {
        public ImageView avatar;
        public TextView nameView;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public List<ImageView> stars;
        public TextView contentView;
        public TextView dateView;
    }

    /**
     * The position argument is unused because the item supplies everything shown. An empty or null
     * photo falls back to the default avatar instead of loading an image.
     */
    private void bindView(int position, KanTuPeiYinEvaluateListItem item, EvaluateViewHolder holder) {
        if (!TextUtils.isEmpty(item.getUserPhoto()))
            ImageLoader2.loadImage(holder.avatar, item.getUserPhoto());
        else
            holder.avatar.setImageResource(R.drawable.user_default);

        holder.nameView.setText(item.getUserName());
        // All five stars are set on every bind because a recycled row still shows the previous
        // item's stars. A rating of 3 fills indices 0 to 2 and empties 3 and 4, and a rating of 5
        // or more fills them all.
        for (int i = 0; i < 5; i++) {
            if (i < item.getStar())
                holder.stars.get(i).setImageResource(R.drawable.icon_star_full);
            else
                holder.stars.get(i).setImageResource(R.drawable.icon_star);
        }

        holder.contentView.setText(item.getContent());
        holder.dateView.setText(item.getCreateDate());
    }

    public KanTuPeiYinEvaluateListItem getEvaluateItem(int position) {
        return items.get(position);
    }

    /**
     * Appends to the shared list without notifying the ListView, so call notifyDataSetChanged
     * afterwards for the row to appear.
     */
    public void addEvaluateItem(KanTuPeiYinEvaluateListItem item) {
        items.add(item);
    }

    /**
     * Swaps the list reference rather than copying its contents; later getCount and getView calls
     * read the new list.
     */
    public void setEvaluateItems(List<KanTuPeiYinEvaluateListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEvaluateItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        EvaluateViewHolder holder;
        KanTuPeiYinEvaluateListItem item = getEvaluateItem(position);

        // A null convertView means there is nothing to recycle, so the layout is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag is reused as is.
        if (view == null) {
            holder = new EvaluateViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dubbing_comments, null);
            holder.avatar = (ImageView)view.findViewById(R.id.ktpy_user_list_headimg);
            holder.nameView = (TextView)view.findViewById(R.id.ktpy_evaluate_user_name);
            holder.star1 = (ImageView)view.findViewById(R.id.ktpy_evaluate_start1);
            holder.star2 = (ImageView)view.findViewById(R.id.ktpy_evaluate_start2);
            holder.star3 = (ImageView)view.findViewById(R.id.ktpy_evaluate_start3);
            holder.star4 = (ImageView)view.findViewById(R.id.ktpy_evaluate_start4);
            holder.star5 = (ImageView)view.findViewById(R.id.ktpy_evaluate_start5);
            holder.contentView = (TextView)view.findViewById(R.id.ktpy_evaluate_content);
            holder.dateView = (TextView)view.findViewById(R.id.ktpy_evaluate_date);

            holder.stars = new ArrayList<ImageView>();
            holder.stars.add(holder.star1);
            holder.stars.add(holder.star2);
            holder.stars.add(holder.star3);
            holder.stars.add(holder.star4);
            holder.stars.add(holder.star5);

            view.setTag(holder);
        } else {
            holder = (EvaluateViewHolder)view.getTag();
        }

        bindView(position, item, holder);

        return view;
    }
}
