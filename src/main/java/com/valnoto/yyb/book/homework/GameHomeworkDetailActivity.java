/*
 * Lets the user pick entries from one unit and turns the picks into GameHomeworkItem records. The
 * screen runs in one of two modes. In listen mode (createListenIntent), chapter numbers and titles
 * are fetched from the server with getRectInfo. In download mode (createDownloadIntent), the
 * intent carries a list of DownLoadItem rows. In both modes, ExerciseAdapter shows checkable rows,
 * and each row tap updates the adapter's check map and selectedPositions together. On confirm,
 * onClick either opens the click-read save screen, or broadcasts the items, closes
 * GameHomeworkListActivity instances and finishes.
 */
package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.homework.model.item.GameHomeworkItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.ActivityCollector;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;

public class GameHomeworkDetailActivity extends BaseActivity {

    private MyRecyclerView recyclerView;
    private Button chooseButton;


    /**
     * Positions the user has ticked, kept in tap order until onClick sorts them. A position
     * appears at most once, because onItemClick removes it when it is already present.
     */
    private Vector<Integer> selectedPositions = new Vector<>();

    private BookInfoItem bookItem;
    private BookModelItem bookModelItem;
    private String unitName;
    private String unitId;
    private int moduleId;
    private boolean isListen;
    private boolean isClick; //是否是点读
    private boolean isHscreen;
    /**
     * Only createDownloadIntent supplies this list, so it stays null in listen mode. It is read
     * only on the isListen == false paths.
     */
    private ArrayList<DownLoadItem> downloadItems;

    /**
     * Builds the listen-mode launch. unitId is later sent to getRectInfo to fetch the chapters.
     * isClick sends the confirm to the click-read save screen, and isHscreen is handed on to that
     * screen.
     */
    public static Intent createListenIntent(Context context, BookInfoItem bookInfoItem,
                                            BookModelItem bookModelItem,
                                            String unitName, String unitId,
                                            int moduleId, boolean isListen,boolean isClick,boolean isHscreen) {
        Intent intent = new Intent(context, GameHomeworkDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("bookItem", bookInfoItem);
        bundle.putSerializable("bookModelItem", bookModelItem);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("unitName", unitName);
        bundle.putString("unitId", unitId);
        bundle.putBoolean("isListen", isListen);
        bundle.putBoolean("isClick", isClick);
        bundle.putBoolean("isHscreen", isHscreen);

        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Builds the download-mode launch. It never puts isListen, isClick or isHscreen, so initData
     * reads all three as false and the screen lists the given rows.
     */
    public static Intent createDownloadIntent(Context context, BookInfoItem bookInfoItem,
                                              BookModelItem bookModelItem,
                                              ArrayList<DownLoadItem> rows,
                                              String unitName,
                                              String unitId,
                                              int moduleId) {
        Intent intent = new Intent(context, GameHomeworkDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("bookItem", bookInfoItem);
        bundle.putSerializable("bookModelItem", bookModelItem);
        bundle.putInt("moduleId", moduleId);
        bundle.putString("unitName", unitName);
        bundle.putString("unitId", unitId);
        bundle.putParcelableArrayList("downLoadItemArrayList", rows);


        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_game_homework_detail;
    }

    @Override
    protected void initViews() {
        recyclerView = getRecyclerView(R.id.recyclerview);
        chooseButton = getButton(R.id.btn_choose);
        chooseButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bookItem = (BookInfoItem) intent.getSerializableExtra("bookItem");
        unitName = intent.getStringExtra("unitName");
        unitId = intent.getStringExtra("unitId");
        // moduleId falls back to 1 if the extra is missing, though both intent builders always set
        // it.
        moduleId = intent.getIntExtra("moduleId", 1);
        bookModelItem = (BookModelItem) intent.getSerializableExtra("bookModelItem");
        downloadItems = intent.getParcelableArrayListExtra("downLoadItemArrayList");
        isListen = intent.getBooleanExtra("isListen", false);

        isClick = intent.getBooleanExtra("isClick", false);
        isHscreen =  intent.getBooleanExtra("isHscreen", false);
        setTitle2(unitName);

        // onApplySuccess touches recyclerView and chooseButton, so initViews must already have
        // run.
        onApplySuccess();

    }

    private ExerciseAdapter adapter;

    /**
     * Filled from the server's chapterNo field. onClick uses a selected row position as an index
     * into this list, so it must line up with chapterTitles, which supplies the row text.
     */
    private ArrayList<String> chapterNos = new ArrayList<>();
    private ArrayList<String> chapterTitles;

    /**
     * Listen mode fills the list asynchronously from the server, while download mode builds the
     * adapter at once from downloadItems. Both install the same row-tap handler.
     */
    private void onApplySuccess() {

        if (isListen) {
            // Each of the three callbacks below calls hideLoading, so the spinner is cleared on
            // success and on both kinds of error.
            showLoading();

            // 获取课程内课文
            RetrofitManager.getInstance().getApiService().getRectInfo(UserCache.getUid(), unitId)
                    .enqueue(new HttpCallback<org.json.JSONObject>() {

                @Override
                public void onSuccess(BaseCallModel model) throws JSONException {
                    hideLoading();
                    // model.obj is re-parsed from its string form into a JSONObject.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(model.obj.toString());
                    // names stays empty when chapterTitle is absent, which leads to the single-row
                    // fallback below.
                    String names = "";
                    if (jsonObject.has("chapterTitle")) {
                        names = jsonObject.getString("chapterTitle");
                    }

                    // getString throws JSONException when chapterNo is missing, and onSuccess
                    // passes that on without building the list.
                    String strNo = jsonObject.getString("chapterNo");

                    // The -1 limit keeps trailing empty pieces and the loop then drops every empty
                    // piece. For example, "n1|n2||" splits into n1, n2, "", "" and only n1 and n2
                    // are added.
                    String[] chapterNoArray = strNo.split("\\|", -1);
                    for (String string : chapterNoArray) {
                        if(!"".equals(string)){
                            chapterNos.add(string);
                        }
                    }

                    String[] namearray = new String[]{};
                    if (names.length() > 0) {
                        namearray = names.split("\\|", -1);
                    }
                    chapterTitles = new ArrayList<>();
                    for (String string : namearray) {
                        if (!string.equals("")) {
                            chapterTitles.add(string);
                        }
                    }
                    // When no titles remain, the unit name becomes the only row and is also
                    // appended to chapterNos.
                    if(chapterTitles.size() ==0){
                        chapterTitles.add(unitName);
                        chapterNos.add(unitName);
                    }

                    adapter = new ExerciseAdapter(chapterTitles, GameHomeworkDetailActivity.this);
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(new ExerciseAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The adapter's check map and selectedPositions are toggled in the
                            // same tap, so the count on the button tracks the ticked rows.
                            adapter.toggleChecked(position);

                            if (selectedPositions.contains(position)) {
                                selectedPositions.remove((Integer) position);
                            } else {
                                selectedPositions.add((Integer) position);
                            }
                            if (selectedPositions.size() != 0) {
                                // Ticking rows 0 and 3 gives a count of 2. Unticking both brings
                                // back the not-selected label.
                                chooseButton.setText("已选" + selectedPositions.size() + " 题");
                            } else {
                                chooseButton.setText("未选择");
                            }
                        }
                    });

                }

                @Override
                public void showError(String errorMsg) {
                    hideLoading();
                    GameHomeworkDetailActivity.this.showError(errorMsg);
                }

                @Override
                public void onBusinessError(BaseCallModel model) {
                    hideLoading();
                    GameHomeworkDetailActivity.this.showError(model.msg);
                }
            });

        } else {

            // Row titles follow the order of downloadItems, so a row position indexes
            // downloadItems directly in onClick.
            ArrayList<String> itemNames = new ArrayList<>();
            for (DownLoadItem downloadItem : downloadItems) {
                itemNames.add(downloadItem.getName());
            }

            adapter = new ExerciseAdapter(itemNames, GameHomeworkDetailActivity.this);
            recyclerView.setAdapter(adapter);

            adapter.setOnItemClickListener(new ExerciseAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    adapter.toggleChecked(position);

                    if (selectedPositions.contains(position)) {
                        selectedPositions.remove((Integer) position);
                    } else {
                        selectedPositions.add((Integer) position);
                    }
                    if (selectedPositions.size() != 0) {
                        chooseButton.setText("已选" + selectedPositions.size() + " 题");
                    } else {
                        chooseButton.setText("未选择");
                    }
                }
            });
        }

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        // A zero change duration makes the rebind triggered by toggleChecked show the new check
        // state at once.
        animator.setChangeDuration(0L);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose:
                // An empty selection shows an error and keeps the screen open. Past this branch at
                // least one position exists, which the trailing-comma trim below relies on.
                if (selectedPositions.size() == 0) {
                    showError("请选择题目");
                } else {
                    // Sorting puts chapter numbers and created items in list order rather than tap
                    // order.
                    Collections.sort(selectedPositions);
                    String item = null;
                    if (isListen) {
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int selectedPosition : selectedPositions) {
                            stringBuilder.append(chapterNos.get(selectedPosition)).append(",");
                        }
                        String s = stringBuilder.toString();
                       // Drops the final comma. For example, taps on rows 2 then 0 sort to [0, 2],
                       // and with chapterNos n0, n1, n2 this gives "n0,n2".
                       item = s.substring(0, s.length() - 1);
                    }

                    Intent intent = new Intent();
                    intent.setAction("RECEIVER_Add_GAME");
                    Bundle bundle = new Bundle();
                    ArrayList<GameHomeworkItem> gameHomeworkItems = new ArrayList<>();
                    if (isListen) {
                        // Click-read mode hands the joined chapter numbers and the count to the
                        // save screen and returns. No broadcast is sent and this screen stays
                        // open.
                        if(isClick){
                             startActivity(ClickReadHomeworkSaveActivity.newIntent(GameHomeworkDetailActivity.this,bookItem
                             ,selectedPositions.size(),unitId,unitName,item,isHscreen));
                            return;
                        }

                        // Listen mode sends a single item whose items field holds every selected
                        // chapter number. Its subject count and listen times both equal the
                        // selection size.
                        GameHomeworkItem gameHomeworkItem = new GameHomeworkItem();
                        gameHomeworkItem.setMoudleId(moduleId);
                        gameHomeworkItem.setSubjectCount(selectedPositions.size());
                        gameHomeworkItem.setItems(item);
                        gameHomeworkItem.setUnitId(unitId);
                        gameHomeworkItem.setUnitName(unitName);
                        gameHomeworkItem.setListenTimes(selectedPositions.size());
                        gameHomeworkItems.add(gameHomeworkItem);
                    } else {
                        // Download mode sends one item per selected row, carrying that row's id
                        // and name. Every item gets the total selection size, so picking 3 rows
                        // gives 3 items, each with a count of 3.
                        for (int selectedPosition : selectedPositions) {
                            GameHomeworkItem newitem = new GameHomeworkItem();
                            String items = downloadItems.get(selectedPosition).getId();
                            String subName = downloadItems.get(selectedPosition).getName();
                            newitem.setItems(items);
                            newitem.setSubName(subName);
                            newitem.setMoudleId(moduleId);
                            newitem.setSubjectCount(selectedPositions.size());
                            newitem.setUnitId(unitId);
                            newitem.setUnitName(unitName);
                            newitem.setListenTimes(selectedPositions.size());
                            gameHomeworkItems.add(newitem);
                        }
                    }

                    bundle.putParcelableArrayList("item",gameHomeworkItems);
                    intent.putExtras(bundle);
                    // The item list goes out as a broadcast with action RECEIVER_Add_GAME under
                    // the key "item".
                    sendBroadcast(intent);

                    // close every open list screen before returning
                    for (int i = 0; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                        // Screens are matched by simple class name. Stepping i back after a kill
                        // re-reads the same index, so an entry that moves into it is not skipped
                        // if the kill shrinks the list.
                        Activity activity = ActivityCollector.INSTANCE.getStackList().get(i);
                        if (activity.getClass().getSimpleName().equals(GameHomeworkListActivity.class.getSimpleName())) {
                            ActivityCollector.INSTANCE.killActivity(activity);
                            i--;
                        }
                    }
                    finish();
                }

                break;
            default:
                break;
        }
    }


    /**
     * itemView is kept in a public field so bindItem can tag it with the position it shows.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        public CheckBox checkBox;
        public TextView titleView;


        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }

    /**
     * Shows one checkable row per string. Check state is stored per position in checkedStates
     * rather than in the recycled views. Row taps arrive at onClick, which reads the position tag
     * set in bindItem and forwards it to the listener.
     */
    private static class ExerciseAdapter extends RecyclerView.Adapter implements View.OnClickListener {


        private List<String> items = new ArrayList<>();

        /**
         * Maps row position to its checked flag. The constructor seeds every position with false,
         * so toggleChecked can read any valid position.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<>();
        private boolean showCheckBox = true;

        public ExerciseAdapter(List<String> data, Context context) {
            this.items = data;
            this.context = context;
            initCheckStates();
        }

        private void initCheckStates() {
            if (items != null && items.size() >= 0) {
                for (int i = 0; i < items.size(); i++) {
                    checkedStates.put(i, false);
                }
            }
        }

        /**
         * Flips the stored flag and asks the RecyclerView to rebind that row, whose bind then
         * calls setChecked with the new value.
         */
        public void toggleChecked(int position) {
            if (checkedStates.get(position)) {
                checkedStates.put(position, false);
            } else {
                checkedStates.put(position, true);
            }
            notifyItemChanged(position);
        }


        private Context context;


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_listen_exercise_homework, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder(view);

            // The adapter itself is the click listener for every row, and rows are told apart by
            // their tag rather than by holder.
            view.setOnClickListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public void bindItem(ItemViewHolder holder, final int position) {

            if (showCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The tag is rewritten on every bind, so a recycled view reports the position it
            // currently shows.
            holder.itemView.setTag(position);

            // The listener is attached before setChecked, so setChecked below fires it and writes
            // the same value back for this position. Replacing it on each bind keeps a recycled
            // checkbox from writing to its old position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(position, isChecked);
                }
            });

            // A position missing from the map is stored as unchecked before setChecked reads it.
            if (checkedStates.get(position) == null) {
                checkedStates.put(position, false);
            }
            holder.checkBox.setChecked(checkedStates.get(position));

            String item = items.get(position);
            holder.titleView.setText(item);

        }

        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }


        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The cast needs the Integer tag set in bindItem.
                listener.onItemClick(v, (int) v.getTag());
            }
        }

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }
    }
}
