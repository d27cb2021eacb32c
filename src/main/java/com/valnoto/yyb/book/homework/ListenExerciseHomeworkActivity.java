/*
 * Lets the user pick whole caption groups of listening exercises and turns them into one homework
 * item. initViews wires the choose button and shows a loader. initData reads the exercise ID, name
 * and book name from the intent and requests that exercise's questions, and on success
 * onApplySuccess lists the distinct captions in first-seen order. Each row click toggles the
 * adapter's check state and a position in selectedPositions together, and the button label counts
 * the picks. Pressing the button expands each picked caption into the IDs of all exercises sharing
 * it, broadcasts a ListenExerciseHomeworkItem, closes any ListenExerciseListActivity on the
 * collector's stack and finishes.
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
import com.valnoto.yyb.book.homework.model.item.ListenExerciseHomeworkItem;
import com.valnoto.yyb.book.listenExercise.ListenExercise;
import com.valnoto.yyb.book.listenExercise.ListenExerciseListActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.ActivityCollector;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class ListenExerciseHomeworkActivity extends BaseActivity {
    private MyRecyclerView recyclerView;
    private Button btnChoose;

    //容器RecyclerView的数据源
    private ArrayList<ListenExercise> exercises;

    //列表适配器
    private ListenExerciseAdapter adapter;
    /**
     * 所选分类的位置
     */
    private Vector<Integer> selectedPositions = new Vector<Integer>();
    /**
     * 听力模块ID
     */
    private String exerciseId;
    /**
     * 听力模块名
     */
    private String exerciseName;
    /**
     * 听力模块对应的课本名
     */
    private String bookName;
    /**
     * 分类的类型标题
     */
    private List<String> captions;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_listen_exercise_homework;
    }

    @Override
    protected void initViews() {
        recyclerView = getRecyclerView(R.id.recyclerview);
        btnChoose = getButton(R.id.btn_choose);
        // Clicks on the button arrive in this activity's onClick, which handles only this ID.
        btnChoose.setOnClickListener(this);
        // Dismissed in each callback of the request made in initData.
        com.valnoto.yyb.CommonUtils.showLoading(ListenExerciseHomeworkActivity.this);
    }

    @Override
    protected void initData() {
        exerciseId = getIntent().getStringExtra("exerciseId");
        exerciseName = getIntent().getStringExtra("exerciseName");
        bookName = getIntent().getStringExtra("bookName");
        setTitle2(exerciseName);
        RetrofitManager.getInstance().getApiService()
                .getExerciseQuestions(UserCache.getUid(), exerciseId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel model) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        // Starts as an empty list, so onApplySuccess gets a non-null list even
                        // when the response has no payload and then shows no rows.
                        exercises = new ArrayList<>();
                        if (model.obj != null) {
                            exercises = (ArrayList<ListenExercise>) com.alibaba.fastjson.JSONObject.parseArray(model
                                    .obj.toString(), ListenExercise.class);
                        }
                        // Only a successful response builds the list; on errors no adapter is set
                        // and the loader is simply dismissed.
                        onApplySuccess();
                    }

                    @Override
                    public void showError(String reason) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(ListenExerciseHomeworkActivity.this, reason);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        com.valnoto.yyb.CommonUtils.dismissLoading();
                        CommonUtils.showLongToast(ListenExerciseHomeworkActivity.this, model.msg);
                    }
                });
    }

    private void onApplySuccess() {
        // Captions keep first-seen order and drop repeats, so exercise captions A, A, B, A give
        // [A, B]. A caption's index here is its adapter position, which onClick uses to map picks
        // back to captions.
        captions = new ArrayList<String>();
        if (exercises != null && exercises.size() > 0) {
            //遍历Caption的类型， 方便分类
            for (int i = 0; i < exercises.size(); i++) {
                String caption = exercises.get(i).getCaption();
                if (!captions.contains(caption)) {
                    captions.add(caption);
                }
            }
        }
        adapter = new ListenExerciseAdapter(captions, ListenExerciseHomeworkActivity.this);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With a zero change duration, the notifyItemChanged in toggleChecked redraws the row at
        // once instead of cross-fading it.
        animator.setChangeDuration(0L);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ListenExerciseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter's check state and selectedPositions are flipped together on each row
                // click so that the check marks and the count stay in step.
                adapter.toggleChecked(position);
                if (selectedPositions.contains(position)) {
                    // The cast makes Vector call remove(Object), which removes the value;
                    // remove(int) would remove by index instead.
                    selectedPositions.remove((Integer) position);
                } else {
                    selectedPositions.add(position);
                }
                if (selectedPositions.size() != 0) {
                    btnChoose.setText("已选" + selectedPositions.size() + " 题");
                } else {
                    btnChoose.setText("未选择");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose:
                // With nothing picked, the button only shows an error and sends nothing.
                if (selectedPositions.size() == 0) {
                    showError("请选择题目");
                } else {
                    // Sorting puts IDs in list order regardless of click order. For example, picks
                    // [1, 0] over captions [A, B], where A has exercises 5 and 7 and B has 9,
                    // yield "5,7,9," with quantity 3.
                    Collections.sort(selectedPositions);
                    StringBuilder str = new StringBuilder();
                    int quantity = 0; //记录题目总个数
                    for (Integer position : selectedPositions) {
                        //根据所选的Position去找所选的分类
                        String caption = captions.get(position);
                        for (int i = 0; i < exercises.size(); i++) {
                            if (exercises.get(i).getCaption().equals(caption)) {
                                quantity += 1;
                                //选中的习题的ID的拼接
                                str.append(exercises.get(i).getId()).append(",");
                            }
                        }
                    }
                    String listenExerciseIds = str.toString();
                    // Drops the trailing comma; the string is never empty here, because every
                    // caption came from at least one exercise.
                    listenExerciseIds = listenExerciseIds.substring(0, listenExerciseIds.length() - 1);
                    //发送添加听力作业的广播
                    Intent intent = new Intent();
                    intent.setAction("RECEIVER_Add_LISTEN_EXERCISE");
                    Bundle bundle = new Bundle();
                    ListenExerciseHomeworkItem item = new ListenExerciseHomeworkItem();
                    item.setListenTimes(1);
                    item.setMoudleId(26);
                    // The subject count is the number of picked captions, while the little count
                    // below is the number of exercises they cover.
                    item.setSubjectCount(selectedPositions.size());
                    item.setItems(listenExerciseIds);
                    item.setLittleCount(quantity);
                    item.setUnitId(exerciseId);
                    item.setUnitName(exerciseName);
                    // This later call overrides the listen times set above, so the item carries
                    // the number of picked captions.
                    item.setListenTimes(selectedPositions.size());
                    bundle.putParcelable("item", item);
                    intent.putExtras(bundle);
                    // Sent under action "RECEIVER_Add_LISTEN_EXERCISE" with the item under key
                    // "item".
                    sendBroadcast(intent);
                    int i = 0;
                    // The size is re-read each pass, and i is stepped back after a kill, so no
                    // entry is skipped if killActivity shortens the list that getStackList
                    // returns.
                    for (; i < ActivityCollector.INSTANCE.getStackList().size(); i++) {
                        Activity activity = ActivityCollector.INSTANCE.getStackList().get(i);
                        if (activity.getClass().getSimpleName().equals(ListenExerciseListActivity.class
                                .getSimpleName())) {
                            ActivityCollector.INSTANCE.killActivity(activity);
                            i--;
                        }
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * Class description: ListenExercise Adapter
     */
    private static class ListenExerciseAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Holds the caption list handed in by the activity; adapter positions index into it.
         */
        private List<String> items = new ArrayList<>();

        private OnItemClickListener itemClickListener;

        private boolean showCheckBox = true;

        /**
         * Maps adapter position to checked state; the constructor seeds false for every position,
         * which toggleChecked relies on when it unboxes the stored value.
         */
        private Map<Integer, Boolean> checkedStates = new HashMap<>();

        private Context context;

        public ListenExerciseAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
            initCheckedStates();
        }

        /**
         * checked的初始化状态
         */
        private void initCheckedStates() {
            if (items == null || items.size() < 0) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                checkedStates.put(i, false);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Each row view gets the adapter as its click listener; the clicked position is read back
         * from the tag set in bindCheckViewHolder.
         */
        public CheckViewHolder createCheckViewHolder(ViewGroup parent, int viewType) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_listen_exercise_homework, parent, false);
            CheckViewHolder holder = new CheckViewHolder(mView);
            mView.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            bindCheckViewHolder((CheckViewHolder) holder, position);
        }

        public void bindCheckViewHolder(final CheckViewHolder holder, final int position) {
            if (showCheckBox) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The tag stores the position that onClick casts back to an int for the item listener.
            holder.itemView.setTag(position);
            // The listener is replaced before setChecked below. A recycled holder's old listener
            // would otherwise record the new state under its previous position.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates.put(position, isChecked);
                }
            });

            // Guards the unboxing in setChecked for any position not seeded by the constructor.
            if (checkedStates.get(position) == null) {
                checkedStates.put(position, false);
            }
            holder.checkBox.setChecked(checkedStates.get(position));

            String item = items.get(position);
            holder.titleView.setText(item);

        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Interface description: 条目点击回调
         */
        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCheckViewHolder(parent, viewType);
        }

        /**
         * Flips the stored state and asks for a rebind, and the rebind applies the new state to
         * the checkbox.
         */
        public void toggleChecked(int position) {
            if (checkedStates.get(position)) {
                checkedStates.put(position, false);
            } else {
                checkedStates.put(position, true);
            }
            notifyItemChanged(position);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        }
    }

    /**
     * Its own itemView field holds the same view passed to the ViewHolder constructor.
     */
    static class CheckViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public View itemView;

        public CheckViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * 创建Activity的入口
     *
     * @param context      context
     * @param bookName     课本名
     * @param moudleId     moudleId
     * @param unitId       听力题的分类
     * @param exerciseName 听力题的名字
     * @return Intent
     */
    public static Intent newIntent(Context context, String bookName, String moudleId, String unitId, String exerciseName) {
        // The bookName, exerciseId and exerciseName keys match what initData reads, with unitId
        // stored as the exercise ID.
        Intent intent = new Intent(context, ListenExerciseHomeworkActivity.class);
        intent.putExtra("bookName", bookName);
        intent.putExtra("moduleId", moudleId);
        intent.putExtra("exerciseId", unitId);
        intent.putExtra("exerciseName", exerciseName);
        return intent;
    }
}
