/*
 * Shows a student's homework list, either current work or history depending on the boolean extra
 * that initData reads. initData creates the model, sets the empty-view text, fetches the list
 * through onApplySuccess and registers a receiver that repeats the fetch on every "REFRESH_LIST"
 * broadcast; onDestroy unregisters that receiver. Each fetch drops items published after the
 * returned server time, then builds a new layout manager and adapter. A tap opens the report,
 * shows a deadline error, or opens the detail screen. All time checks use the server time rather
 * than the device clock.
 */
package com.valnoto.yyb.book.homework.student;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.model.HomeworkListModel;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.student.adapter.HomeworkListAdapter;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.clazz.ClazzManagementActivity;

import java.util.List;

/**
 * 学生作业列表页面
 */
public class StudentHomeworkListActivity extends BaseActivity {

    private MyRecyclerView recyclerView;
    private HomeworkListAdapter adapter;
    /**
     * List from the latest fetch after filtering; click positions index into it, so it must be the
     * same list the adapter was given.
     */
    private List<HomeworkListItem> homeworkItems;

    //作业历史
    private boolean isHistory;
    /**
     * Server timestamp from the latest fetch, compared directly against item publish and end
     * times.
     */
    private long serverTime;
    private BroadcastReceiver refreshReceiver;
    private HomeworkListModel homeworkModel;

    /**
     * The "isHistory" key written here must match the key read in initData.
     */
    public static Intent newIntent(Context context, boolean isHistory){
        Intent intent = new Intent(context, StudentHomeworkListActivity.class);
        intent.putExtra("isHistory",isHistory);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_list;
    }

    @Override
    protected void initViews() {
        // The indicator stays up until the fetch callback calls hideLoading, on success or on
        // error.
        showLoading();
        recyclerView = getRecyclerView(R.id.recyclerview);
    }

    @Override
    protected void initData() {
        homeworkModel = new HomeworkListModel();
        // A missing extra defaults to false, meaning current homework rather than history.
        isHistory = getIntent().getBooleanExtra("isHistory",false);
        showEmptyView(recyclerView,isHistory ? "暂无作业历史" : "暂无班级作业",null);
        // The first fetch is started before the receiver is registered; any later "REFRESH_LIST"
        // broadcast runs the same fetch again.
        onApplySuccess();
        onNoticeRemoved();
    }


    /**
     * Requests the list for the cached uid. Each success replaces the layout manager, adapter and
     * click listener, so a refresh rebuilds the whole list instead of updating it.
     */
    private void onApplySuccess(){
        homeworkModel.fetchHomeworkList(isHistory, UserCache.getUid(), null, new HomeworkListModel.HomeworkListCallback() {
            @Override
            public void onHomeworkList(List<HomeworkListItem> homeworkItems, long serverTime) {
                hideLoading();
                // Stored before the loop because the filter below compares against it.
                StudentHomeworkListActivity.this.serverTime = serverTime;
                // Removing inside an index loop shifts later items left, so index is stepped back
                // to re-check the same slot. Example: [A published in the future, B]: at 0, A is
                // removed, B moves to 0, index goes to -1 then 0, and B is checked.
                for (int index = 0; index< homeworkItems.size(); index++){
                    HomeworkListItem item = homeworkItems.get(index);
                    //大于服务器时间的，不显示
                    if (item.getPublishTime() > StudentHomeworkListActivity.this.serverTime){
                        homeworkItems.remove(index);
                        index--;
                    }
                }

                StudentHomeworkListActivity.this.homeworkItems = homeworkItems;
                // The title is the class name of the first remaining item; an empty list falls
                // back to the fixed app title.
                setTitle2((homeworkItems != null && homeworkItems.size() > 0) ? homeworkItems.get(0).getClazzName() : "一学英语宝");
                recyclerView.setLayoutManager(new MyLinearLayoutManager(StudentHomeworkListActivity.this));
                adapter = new HomeworkListAdapter(StudentHomeworkListActivity.this,homeworkItems);
                // The adapter labels deadlines with the same server time that the click handler
                // uses.
                adapter.setServerTime(StudentHomeworkListActivity.this.serverTime);
                recyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        HomeworkListItem item = StudentHomeworkListActivity.this.homeworkItems.get(position);

                        // Only status "1" opens the finished-work report; any other status,
                        // including null, counts as unfinished.
                        if (item.getStatus() != null && item.getStatus().equals("1")){
                            //已完成作业报告
                            Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(StudentHomeworkListActivity.this, item.getId(), false);
                            startActivity(intent);
                        }else{  // 未完成作业
                            //已经超过作业截止日期，作业不可以再做
                            long endTime = item.getEndTime();
                            // An end time of 0 means no deadline, so only a nonzero end time
                            // before the server time blocks the work.
                            if (endTime != 0 && endTime < StudentHomeworkListActivity.this.serverTime){
                                showError("作业已截止，不可再做！");
                            }else {
                                Intent intent = StudentHomeworkDetailActivity.newIntent(StudentHomeworkListActivity.this,item);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                // The "no_clazz" error means the student has no class, so a dialog replaces the
                // plain error message.
                if (msg.equals("no_clazz")) {
                    showNoClazzDialog();
                }else{
                    showError(msg);
                }
                hideLoading();
            }
        });
    }

    //监听列表刷新广播
    private void onNoticeRemoved(){
        // Kept in a field so that onDestroy unregisters this same instance.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("REFRESH_LIST".equals(intent.getAction())) {
                    onApplySuccess();
                }
            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("REFRESH_LIST"));
    }

    /**
     * The dialog cannot be cancelled. Its only button opens class management and finishes this
     * screen, so going back does not return to the empty list.
     */
    public void showNoClazzDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示").setMessage("请先加入班级")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(ClazzManagementActivity.newIntent(StudentHomeworkListActivity.this));
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initData; it runs before the superclass teardown.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }
}
