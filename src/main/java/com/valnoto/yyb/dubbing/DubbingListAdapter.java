/*
 * Feeds a RecyclerView for one dubbing entry: a cover header, an optional row for the current
 * user's own dubbing, a ranking header with a search box and participant count, then one row per
 * user dubbing. Each row's kind comes only from its position in getItemViewType, and headerCount
 * (2, or 3 when the current user row exists) offsets positions into userItems; getItem,
 * updateItem, onBindViewHolder and bindUserItem all depend on that mapping. Taps on like, row,
 * share and search go to the DubbingActionListener as adapter positions or query text. Dismissing
 * the share tip saves a preference flag so the tip is not shown again.
 */
package com.valnoto.yyb.dubbing;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.CircleImageView;
import com.valnoto.yyb.framework.widget.GuideView;
import com.valnoto.yyb.framework.widget.PraiseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：配音列表Adapter
 */
public class DubbingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder, getItem and updateItem.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_SELF = 1;
    private final int TYPE_RANKING = 2;
    private final int TYPE_ITEM = 3;
    private Context context;
    private KanTuPeiYinListItem dubbingItem;
    private List<KanTuPeiYinUserItem> userItems = new ArrayList<>();
    private DubbingActionListener listener;
    /**
     * Non-null means the layout has the extra TYPE_SELF row at position 1; headerCount is only
     * adjusted for it in the constructor.
     */
    public KanTuPeiYinUserItem currentUserItem;//当前用户配音
    private int dubbedCount = 0;
    /**
     * Number of rows before the first userItems entry: cover plus ranking header, plus one for the
     * current user row.
     */
    private int headerCount = 2;
    private String searchQuery = "";
    /**
     * Only one share tip is kept so that a new one can hide the previous one before it is shown.
     */
    private GuideView guideView;


    public DubbingListAdapter(Context context, KanTuPeiYinListItem dubbingItem, List<KanTuPeiYinUserItem> userItems,
                              KanTuPeiYinUserItem currentUserItem, int dubbedCount, DubbingActionListener listener, String searchQuery) {
        this.context = context;
        this.dubbingItem = dubbingItem;
        this.userItems = userItems;
        this.currentUserItem = currentUserItem;
        this.listener = listener;
        this.dubbedCount = dubbedCount;
        this.searchQuery = searchQuery;
        // headerCount must agree with the null check in getItemViewType, or positions would map to
        // the wrong userItems index.
        if (currentUserItem != null) {
            headerCount++;
        }
    }


    @Override
    public int getItemCount() {
        // For example, 10 user items with a current user row give 10 + 3 = 13 rows.
        return userItems.size() + headerCount;
    }


    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows shift.
        return position;
    }


    /**
     * Stores a replacement item at an adapter position without notifying the RecyclerView, so the
     * caller must request the redraw; header and ranking positions are ignored.
     */
    public void updateItem(int position, KanTuPeiYinUserItem item) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_SELF:
                currentUserItem = item;
                break;
            case TYPE_RANKING:
                break;
            default:
                // With headerCount 3, position 5 writes userItems index 2.
                userItems.set(position - headerCount, item);
                break;
        }
    }


    /**
     * The layout is fixed: position 0 cover, then the self row if currentUserItem is set, then the
     * ranking header, and every later position is a user item.
     */
    @Override
    public int getItemViewType(int position) {
        if (currentUserItem == null) {
            switch (position) {
                case 0:
                    return TYPE_HEADER;

                case 1:
                    return TYPE_RANKING;

                default:
                    return TYPE_ITEM;

            }
        } else {
            switch (position) {
                case 0:
                    return TYPE_HEADER;

                case 1:
                    return TYPE_SELF;

                case 2:
                    return TYPE_RANKING;

                default:
                    return TYPE_ITEM;

            }
        }

    }


    /**
     * Fills a user row for either the self row or a ranked row; the medal, rank number, like state
     * and click targets are all reset on every bind because holders are recycled.
     */
    private void bindUserItem(final int position, final KanTuPeiYinUserItem item, final UserViewHolder holder) {
        int itemType = getItemViewType(position);
        // One-based rank from the position, e.g. headerCount 3 and position 4 give "2"; for the
        // self row the value is meaningless but stays hidden.
        String rankText = String.valueOf(position - headerCount + 1);
        holder.rankText.setText(rankText);
        holder.rankText.setVisibility(View.GONE);//rank不显示
        // Disabled by default so medal images are not clickable; only the self row enables it for
        // sharing.
        holder.rankImage.setEnabled(false);
        if (itemType == TYPE_SELF) {
            //分享引导
            if (!CommonUtils.getBoolean2(context, "IS_HIDE_DUBBING_SHATE_TIP", false)){
                // Runs on each bind of the self row until the dismiss handler saves the flag, so
                // scrolling it back into view can raise the tip again.
                showShareGuide(holder.rankImage);
            }
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_share2);
            holder.rankImage.setEnabled(true);
            holder.rankImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShareClick();
                }
            });
        } else if (position==headerCount){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_goldmedal);
        } else if (position==headerCount+1){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_silvermedal);
        } else if (position==headerCount+2){
            holder.rankImage.setVisibility(View.VISIBLE);
            holder.rankImage.setImageResource(R.drawable.icon_bronzemedal);
        } else {
            // Ranks below third show the number text instead of an image.
            holder.rankImage.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.getUserPhoto())) {
            ImageLoader2.loadAvatar(holder.headImage, item.getUserPhoto());
        } else {
            holder.headImage.setImageResource(R.drawable.user_default);
        }
        // Only changes the button when its state differs, so rebinding a row does not set the same
        // state again.
        if (holder.likeButton.isChecked() != item.isLike()) {
            holder.likeButton.setChecked(item.isLike());
        }
        if (item.isLike()) {
            holder.likesText.setTextColor(ContextCompat.getColor(context, R.color.orange2));
        } else {
            holder.likesText.setTextColor(ContextCompat.getColor(context, R.color.orange));
        }
        holder.nameText.setText(item.getUserName());
        // The average star value is doubled and shown with two decimals, e.g. 4.5 becomes
        // "(9.00)"; the decimal separator follows the default locale.
        holder.subText.setText("(" + String.format("%.2f", item.getEvaluateAvgStar() * 2.0) + ")");
        holder.likesText.setText(item.getLikesTimes() + "");
        holder.evaluateText.setText("已分享" + item.getShareTimes() + "次");
        holder.dateText.setText(item.getUpdateDate());
        // The position is stored in the tag on every bind, so a recycled view reports its current
        // position when tapped.
        holder.likesLayout.setTag(position);
        holder.likesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the button right away only when not yet liked; the listener receives the
                // position and handles the rest.
                if (!item.isLike()){
                    holder.likeButton.setChecked(true, true);
                }
                listener.onLikeClick((int) v.getTag());
            }
        });

        holder.box.setTag(position);
        holder.box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((int) v.getTag());
            }
        });
    }

    /**
     * Builds an arrow plus "点击分享" label pointing at the share icon, shown over a translucent dark
     * background with a circular highlight.
     */
    private void showShareGuide(View v){
        // Hides any tip still on screen so repeated binds do not stack tips.
        if (guideView != null) {
            guideView.hide();
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.arrow);
        // Flipping the arrow image vertically makes it point back up toward the target view.
        imageView.setRotationX(180);

        TextView textView = new TextView(context);
        textView.setText("点击分享");
        textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        textView.setGravity(Gravity.CENTER);

        linearLayout.addView(imageView);
        linearLayout.addView(textView);

        guideView = GuideView.Builder.newInstance(context).setTargetView(v).setCustomGuideView(linearLayout).
                setDirection(GuideView.Direction.RIGHT_BOTTOM)
                .setOffset(com.valnoto.yyb.CommonUtils.dipToPx(context, -20),0)
                .setShape(GuideView.MyShape.CIRCULAR).setBgColor(ContextCompat.getColor(context, R.color.colorTranslucent_black2)).setOnDismissListener(new GuideView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        guideView.hide();
                        // Saving the flag stops bindUserItem from showing the tip again.
                        CommonUtils.saveBoolean(context,  "IS_HIDE_DUBBING_SHATE_TIP", true);
                    }
                }).build();
        guideView.show();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {

            holder = new DubbedHeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_dubbing_header, parent, false));
        } else if (viewType == TYPE_SELF) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dubbing_user_listview, parent, false);
            // The self row uses the same layout as ranked rows but gets a white background to
            // stand apart.
            view.setBackgroundResource(R.color.white);
            holder = new UserViewHolder(view);
        } else if (viewType == TYPE_RANKING) {
            holder = new RankingHeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_dubbing_header_ranking, parent, false));
        } else {
            holder = new UserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_dubbing_user_listview, parent, false));
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cover and ranking rows are filled once in their holder constructors, so only user rows
        // are bound here.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                break;
            case TYPE_SELF:
                bindUserItem(position, currentUserItem, (UserViewHolder) holder);
                break;
            case TYPE_RANKING:
                break;
            default:
                bindUserItem(position, getItem(position), (UserViewHolder) holder);
                break;
        }

    }


    /**
     * Returns null for the cover and ranking rows, so callers must null-check unless they know the
     * position is a user row.
     */
    public KanTuPeiYinUserItem getItem(int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                return null;

            case TYPE_SELF:
                return currentUserItem;

            case TYPE_RANKING:
                return null;

            default:
                return userItems.get(position - headerCount);

        }
    }


    /**
     * Appends without notifying the RecyclerView; the caller has to signal the insert.
     */
    public void addItem(KanTuPeiYinUserItem item) {
        userItems.add(item);
    }


    public interface DubbingActionListener {

        void onLikeClick(int position);

        void onEvaluateClick(int position);

        void onItemClick(int position);

        void onShareClick();

        void onSearch(String searchQuery);

        void onShowDetail(int position);
    }

    public class DubbedHeaderHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private LinearLayout headBox;
        private TextView remarkView;

        /**
         * Reads the cover and remark from dubbingItem at creation time, so later changes to
         * dubbingItem do not show until a new holder is created.
         */
        public DubbedHeaderHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.dubbed_cover);
            headBox = itemView.findViewById(R.id.dubbed_head_box);
            remarkView = itemView.findViewById(R.id.dubbing_remark);
            ImageLoader2.loadImage(coverView, dubbingItem.getCoverImage());
            // Falls back to the entry name when the remark text is empty.
            remarkView.setText(dubbingItem.getRemarks().length() != 0 ? dubbingItem.getRemarks() : dubbingItem.getName());
        }
    }

    public class RankingHeaderHolder extends RecyclerView.ViewHolder {
        private SearchView searchView;
        private TextView dubbedNumView;


        public RankingHeaderHolder(View itemView) {
            super(itemView);
            searchView = itemView.findViewById(R.id.dubbing_searchview);
            // Restores the last query so a recreated header keeps the search text the list was
            // filtered by.
            searchView.setQuery(searchQuery, false);
            searchView.setQueryHint("账号、昵称");
            //关闭搜索框
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    String getQueryText = searchView.getQuery().toString();
                    // Fires a reset search with an empty string only when a filter was active and
                    // the box is now empty, which avoids a needless reload when nothing was
                    // searched.
                    if (!TextUtils.isEmpty(searchQuery) && getQueryText.length() == 0) {
                        searchQuery = getQueryText;
                        listener.onSearch(getQueryText);
                    }
                    // Returning false lets SearchView run its own close handling as well.
                    return false;
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Collapses the search box, records the query for later holders, then notifies
                    // the listener, which reloads the list.
                    searchView.setIconified(true);
                    searchQuery = query;
                    listener.onSearch(query);
                    //隐藏键盘
                    InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    }
                    searchView.clearFocus();
                    // Returning true marks the submit as handled so SearchView takes no further
                    // action.
                    return true;
                }


                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing alone does not search; only submit or close calls onSearch.
                    return true;
                }
            });
            dubbedNumView = itemView.findViewById(R.id.dubbing_num);
            // The count is fixed at holder creation from the constructor argument.
            dubbedNumView.setText("共有" + dubbedCount + "人完成配音");
        }
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView headImage;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public List<ImageView> stars;
        public TextView nameText;
        public TextView subText;
        public PraiseView likeButton;
        public TextView likesText;
        public TextView evaluateText;
        public TextView rankText;
        public ImageView rankImage;
        public TextView dateText;
        public LinearLayout likesLayout;
        public LinearLayout evaluateLayout;
        public ImageView consultingIcon;
        public LinearLayout box;

        /**
         * Looks up every child view once per holder so binding does not search the view tree
         * again.
         */
        public UserViewHolder(View itemView) {
            super(itemView);
            box = itemView.findViewById(R.id.dubbing_box);
            headImage = itemView.findViewById(R.id.dubbing_user_list_headimg);
            nameText = itemView.findViewById(R.id.dubbing_user_list_name);
            star1 = itemView.findViewById(R.id.dubbing_user_list_start1);
            star2 = itemView.findViewById(R.id.dubbing_user_list_start2);
            star3 = itemView.findViewById(R.id.dubbing_user_list_start3);
            star4 = itemView.findViewById(R.id.dubbing_user_list_start4);
            star5 = itemView.findViewById(R.id.dubbing_user_list_start5);
            subText = itemView.findViewById(R.id.dubbing_user_list_sub);
            likeButton = itemView.findViewById(R.id.dubbing_user_list_like_img);
            likesLayout = itemView.findViewById(R.id.dubbing_user_list_likes);
            likesText = itemView.findViewById(R.id.dubbing_user_list_likes_text);
            evaluateLayout = itemView.findViewById(R.id.dubbing_user_list_evaluate);
            evaluateText = itemView.findViewById(R.id.dubbing_user_list_evaluate_text);
            consultingIcon = itemView.findViewById(R.id.dubbing_consulting);
            // The consult icon is hidden on every user row, including the self row.
            consultingIcon.setVisibility(View.GONE);//隐藏咨询图标

            rankText = itemView.findViewById(R.id.dubbing_user_rank_text);
            dateText = itemView.findViewById(R.id.dubbing_date);
            rankImage = itemView.findViewById(R.id.dubbing_user_rank_image);

            // The five star views are also collected in order, first to fifth, so they can be
            // handled by index.
            stars = new ArrayList<>();
            stars.add(star1);
            stars.add(star2);
            stars.add(star3);
            stars.add(star4);
            stars.add(star5);
        }

    }


}
