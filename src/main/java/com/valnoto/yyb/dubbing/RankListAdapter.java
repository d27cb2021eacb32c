/*
 * Feeds a ranking ListView in which position 0 is a fixed header showing how many users finished
 * dubbing, and each later position shows the user at list index position minus one. getView
 * returns the prebuilt header for position 0. For other positions it builds or reuses a row
 * through a RankViewHolder, which bindView fills with the avatar, star rating, medal, like state,
 * score and comment count. Clicks on a row, its like area or its detail icon go to the
 * DubbingActionListener with the adapter position, header included, so receivers map it back with
 * getUserItem. refreshItem rebinds one visible row in place after setUserItem changes its item.
 */
package com.valnoto.yyb.dubbing;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends BaseAdapter {
    private Context context;
    private ListView listView;
    private View headerView;
    /**
     * Replaced by the constructor's list, which is held by reference and shared with the caller.
     */
    private List<KanTuPeiYinUserItem> items = new ArrayList<KanTuPeiYinUserItem>();
    /**
     * Receives every click from the rows. It is called without a null check, so the constructor
     * must be given a listener.
     */
    private DubbingListAdapter.DubbingActionListener  actionListener;

    public class RankViewHolder {
        public LinearLayout box;
        public CircleImageView avatar;
        public TextView nameView;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public List<ImageView> stars;
        public TextView subView;
        public ImageView likeImage;
        public LinearLayout likesLayout;
        public TextView likesText;
        public LinearLayout evaluateLayout;
        public TextView evaluateText;
        public ImageView rankImage, consultingImage;
    }

    /**
     * Count shown in the header. It is read only when initHeader runs in the constructor, so
     * changing it later would not update the header text.
     */
    private int dubbingCount = 0;
    /**
     * The header is inflated once and returned for position 0 on every getView call, so its count
     * text is fixed at construction.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(context).inflate(R.layout.item_dubbing_rank_header, null);
        TextView dubbing_num = (TextView)headerView.findViewById(R.id.dubbing_num);
        dubbing_num.setText("共有" + dubbingCount + "人完成配音");
    }

    private void bindView(int position, KanTuPeiYinUserItem item, RankViewHolder holder) {
        if (!TextUtils.isEmpty(item.getUserPhoto()))
            ImageLoader2.loadImage(holder.avatar, item.getUserPhoto());
        else
            holder.avatar.setImageResource(R.drawable.user_default);

        // Each bind resets all five stars because recycled rows keep their old state. An average
        // of 3 fills indices 0 to 2 and leaves 3 and 4 empty.
        for (int i = 0; i < 5; i++) {
            if (i < item.getEvaluateAvgStar())
                holder.stars.get(i).setImageResource(R.drawable.icon_star_full);
            else
                holder.stars.get(i).setImageResource(R.drawable.icon_star);
        }

        // Positions 1 to 3 hold the first three users because position 0 is the header, so list
        // index 0 gets the gold medal. Other rows hide the medal with INVISIBLE, which keeps its
        // space in the layout so the rows stay aligned.
        switch (position) {
            case 1:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.icon_goldmedal);
                break;
            case 2:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.icon_silvermedal);
                break;
            case 3:
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankImage.setImageResource(R.drawable.icon_bronzemedal);
                break;
            default:
                holder.rankImage.setVisibility(View.INVISIBLE);
                break;
        }

        // Both branches set the image and the text colour, so a recycled row never keeps the
        // previous user's like state.
        if (item.isLike()) {
            holder.likeImage.setImageResource(R.drawable.icon_praise_checked);
            holder.likesText.setTextColor(ContextCompat.getColor(context, R.color.orange2));
        } else {
            holder.likeImage.setImageResource(R.drawable.icon_praise);
            holder.likesText.setTextColor(ContextCompat.getColor(context, R.color.orange));
        }

        holder.nameView.setText(item.getUserName());
        // The average star rating is doubled and shown with two decimals, so an average of 4.5
        // displays as "(9.00)".
        holder.subView.setText("(" + String.format("%.2f", item.getEvaluateAvgStar() * 2.0) + ")");
        holder.likesText.setText(item.getLikesTimes() + "");
        holder.evaluateText.setText(item.getEvaluateTimes() + "人评论");

        // The position is stored as a tag and read back at click time, and the listener is
        // replaced on each bind, so a recycled row always reports the position it currently shows.
        holder.likesLayout.setTag(position);
        holder.likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onLikeClick((int)v.getTag());
            }
        });
        holder.consultingImage.setTag(position);
        holder.consultingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onShowDetail((Integer)v.getTag());
            }
        });

        holder.box.setTag(position);
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemClick((Integer)v.getTag());
            }
        });
    }

    /**
     * Builds the header right away, so context and userNum are assigned before initHeader reads
     * them.
     */
    public RankListAdapter(Context context, ListView listView, List<KanTuPeiYinUserItem> items, int userNum, DubbingListAdapter.DubbingActionListener listener) {
        this.context = context;
        this.listView = listView;
        this.items = items;
        this.dubbingCount = userNum;
        this.actionListener = listener;

        initHeader();
    }

    public KanTuPeiYinUserItem getUserItem(int position) {
        // Position 0 is the header and yields null; position n maps to list index n - 1.
        return position == 0 ? null : items.get(position - 1);
    }

    /**
     * Uses the same offset as getUserItem, so position must be at least 1, because position 0
     * would index -1 and throw. Call refreshItem afterwards to redraw the row.
     */
    public void setUserItem(int position, KanTuPeiYinUserItem item) {
        items.set(position - 1, item);
    }

    public void addUserItem(KanTuPeiYinUserItem item) {
        items.add(item);
    }

    @Override
    public boolean isEnabled(int position){
        return position != 0;
    }

    /**
     * Rebinds a single row without rebuilding the whole list. The child index is the adapter
     * position minus the first visible position, so position 7 with position 4 first on screen is
     * child 3. Rows above or below the screen are skipped because the next getView binds them
     * anyway.
     */
    public void refreshItem(int position) {
        if (position == 0)
            return;
        int first = listView.getFirstVisiblePosition();
        if (position - first < 0)
            return;
        View view = listView.getChildAt(position - first);
        // the row is not currently on screen
        if (view == null)
            return;
        RankViewHolder holder = (RankViewHolder)view.getTag();
        bindView(position, getUserItem(position), holder);
    }

    @Override
    public int getCount() {
        // One extra slot for the header in front of the users.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getUserItem(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RankViewHolder holder;

        // The header's tag is cleared so that, if the ListView later hands the header back as
        // convertView for a user row, the null-tag check below inflates a new row instead of
        // casting a missing holder.
        if (position == 0) {
            view = headerView;
            view.setTag(null);
        } else {
            KanTuPeiYinUserItem item = getUserItem(position);

            if (view == null || view.getTag() == null) {
                holder = new RankViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_dubbing_user_listview, null);
                holder.box = (LinearLayout) view.findViewById(R.id.dubbing_box);
                holder.avatar = (CircleImageView) view.findViewById(R.id.dubbing_user_list_headimg);
                holder.nameView = (TextView) view.findViewById(R.id.dubbing_user_list_name);
                holder.star1 = (ImageView) view.findViewById(R.id.dubbing_user_list_start1);
                holder.star2 = (ImageView) view.findViewById(R.id.dubbing_user_list_start2);
                holder.star3 = (ImageView) view.findViewById(R.id.dubbing_user_list_start3);
                holder.star4 = (ImageView) view.findViewById(R.id.dubbing_user_list_start4);
                holder.star5 = (ImageView) view.findViewById(R.id.dubbing_user_list_start5);
                holder.subView = (TextView) view.findViewById(R.id.dubbing_user_list_sub);
                holder.likeImage = (ImageView) view.findViewById(R.id.dubbing_user_list_like_img);
                holder.likesLayout = (LinearLayout) view.findViewById(R.id.dubbing_user_list_likes);
                holder.likesText = (TextView) view.findViewById(R.id.dubbing_user_list_likes_text);
                holder.evaluateLayout = (LinearLayout) view.findViewById(R.id.dubbing_user_list_evaluate);
                holder.evaluateText = (TextView) view.findViewById(R.id.dubbing_user_list_evaluate_text);
                holder.consultingImage = (ImageView)view.findViewById(R.id.dubbing_consulting);
                holder.rankImage = (ImageView) view.findViewById(R.id.dubbing_user_rank_image);

                holder.stars = new ArrayList<ImageView>();
                holder.stars.add(holder.star1);
                holder.stars.add(holder.star2);
                holder.stars.add(holder.star3);
                holder.stars.add(holder.star4);
                holder.stars.add(holder.star5);

                view.setTag(holder);
            } else {
                holder = (RankViewHolder) view.getTag();
            }

            bindView(position, item, holder);
        }

        return view;
    }
}
