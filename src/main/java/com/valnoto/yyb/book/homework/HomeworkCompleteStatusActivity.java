/*
 * Shows which class members have submitted a homework. initData reads the homework from the intent
 * and calls onApplySuccess, which fetches completion data for that homework and class. The reply
 * is split by status into a submitted list and an unfinished list, each shown in its own
 * RecyclerView, and the two tabs switch which view is visible. Tapping a submitted member opens
 * that member's report.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.adapter.ClazzMemberAdapter;
import com.valnoto.yyb.book.homework.model.item.HomeworkCompleteItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCompleteStatusActivity extends BaseActivity {
    private MyRecyclerView completedView,unfinishedView;
    private TabLayout tabLayout;
    private HomeworkListItem homeworkItem;
    /**
     * Both lists are rebuilt by showStatusLists. The click listener indexes completedItems, which
     * is the same list given to the submitted adapter.
     */
    private List<HomeworkCompleteItem> unfinishedItems,completedItems;
    /**
     * Stores the homework as a Parcelable under "homeworkListItem", which initData reads back.
     */
    public static Intent newIntent(Context context,HomeworkListItem item){
        Intent intent = new Intent(context,HomeworkCompleteStatusActivity.class);
        Bundle budle = new Bundle();
        budle.putParcelable("homeworkListItem",item);
        intent.putExtras(budle);
        return intent;
    }

    private void showStatusLists(List<HomeworkCompleteItem> lists) {
        completedItems = new ArrayList<>();
        unfinishedItems = new ArrayList<>();
        // Walks the server list from last to first, so each output list holds members in reverse
        // order. Status "1" counts as submitted and any other value as unfinished. For example,
        // [a(1), b(0), c(1)] becomes submitted [c, a] and unfinished [b].
        for (int i=lists.size()-1;i>=0;i--){
            HomeworkCompleteItem item = lists.get(i);
            if(item.getStatus().equals("1")){
                completedItems.add(item);
            }else {
                unfinishedItems.add(item);
            }
        }
        ClazzMemberAdapter completedAdapter = new ClazzMemberAdapter(HomeworkCompleteStatusActivity.this,completedItems);
        completedView.setLayoutManager(new MyLinearLayoutManager(this));
        completedView.setAdapter(completedAdapter);
        // Only submitted members are clickable. The report is keyed by this homework's id and the
        // member's user id.
        completedAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                HomeworkCompleteItem item = completedItems.get(position);
                Intent intent = HomeworkReportActivity.buildIntent(HomeworkCompleteStatusActivity.this,homeworkItem.getId(),item.getUserId());
                startActivity(intent);
            }
        });
        ClazzMemberAdapter unfinishedAdapter = new ClazzMemberAdapter(HomeworkCompleteStatusActivity.this,unfinishedItems);
        unfinishedView.setLayoutManager(new MyLinearLayoutManager(this));
        unfinishedView.setAdapter(unfinishedAdapter);
    }

    /**
     * Every callback hides the loading indicator that initViews shows. If the reply has no obj,
     * showStatusLists never runs and both views stay without an adapter.
     */
    private void onApplySuccess(){
        RetrofitManager.getInstance().getApiService().getHomeworkFinishInfo(homeworkItem.getId(),homeworkItem.getClazzId()).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                hideLoading();
                if(result.obj !=null){
                    // result.obj is read as a JSON array of member status records.
                    List<HomeworkCompleteItem> homeworkCompleteItems = JSON.parseArray(result.obj.toString(),HomeworkCompleteItem.class);
                    showStatusLists(homeworkCompleteItems);
                }
            }

            @Override
            public void showError(String s) {
                showToast(s);
                hideLoading();
            }

            @Override
            public void onBusinessError(BaseCallModel baseCallModel) {
                hideLoading();
                showToast(baseCallModel.msg);
            }
        });
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_complete_status;
    }

    @Override
    protected void initViews() {
        // The loading indicator shown here stays up until one of the request callbacks in
        // onApplySuccess hides it.
        showLoading();
        completedView = getRecyclerView(R.id.recyclerview);
        unfinishedView = getRecyclerView(R.id.recyclerview2);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Tab position 0 is the submitted list and position 1 is the unfinished list; the listener
        // in initData relies on this order.
        tabLayout.addTab(tabLayout.newTab().setText("已提交"));
        tabLayout.addTab(tabLayout.newTab().setText("未完成"));

    }

    @Override
    protected void initData() {
        // Must be set before onApplySuccess, because the request reads its id and class id.
        homeworkItem = getIntent().getParcelableExtra("homeworkListItem");
        setTitle2(homeworkItem.getClazzName());
        onApplySuccess();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only fires on a change of selection, so the first visibility of the two views
                // comes from the layout.
                if(tab.getPosition() == 0){
                    completedView.setVisibility(View.VISIBLE);
                    unfinishedView.setVisibility(View.GONE);
                }else {
                    unfinishedView.setVisibility(View.VISIBLE);
                    completedView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
