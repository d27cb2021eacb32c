/*
 * Shows the user's homework list, optionally limited to one class, and opens a detail screen for a
 * tapped item. initData reads the book and optional class id from the Intent and then fetches the
 * list. Each response rebuilds the adapter with the server's current time. A detail screen that
 * returns result code 2 causes a reload.
 */
package com.valnoto.yyb.book.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.adapter.HomeworkListAdapter;
import com.valnoto.yyb.book.homework.model.HomeworkListModel;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.List;

public class HomeworkListActivity extends BaseActivity {


    private MyRecyclerView recyclerView;

    private HomeworkListModel homeworkModel;
    private List<HomeworkListItem> homeworkItems;
    private long latestTime;
    private BookInfoItem bookItem;
    private HomeworkListAdapter homeworkAdapter;
    private String clazzId;
    private boolean clazzMode;

    /**
     * clazzId may be null, as it is when coming from the publish screen; the list is then fetched
     * without a class and details open with clazzMode false.
     */
    public static Intent createIntent(Context context, BookInfoItem bookItem, String clazzId) {
        Intent intent = new Intent(context, HomeworkListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookItem", bookItem);
        bundle.putString("clazzId", clazzId);
        intent.putExtras(bundle);
        return intent;

    }

    /**
     * Fetches the list for the user and the optional class. Both callbacks hide the loading shown
     * by initViews or onActivityResult.
     */
    private void onApplySuccess() {
        homeworkModel.fetchHomeworkList(false, UserCache.getUid(), clazzId, new HomeworkListModel.HomeworkListCallback() {
            @Override
            public void onError(String error) {
                hideLoading();
                showError(error);
            }

            @Override
            public void onHomeworkList(final List<HomeworkListItem> items, long currentTime) {
                hideLoading();
                homeworkItems = items;
                latestTime = currentTime;

                homeworkAdapter = new HomeworkListAdapter(HomeworkListActivity.this, items);
                // Stores the server-provided time on the adapter, so the display uses the server's
                // clock and not the device's.
                homeworkAdapter.setCurrentTime(currentTime);
                recyclerView.setAdapter(homeworkAdapter);

                homeworkAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Details open in class mode only when this screen was started for a
                        // specific class.
                        if (clazzId == null) {
                            clazzMode = false;

                        } else {
                            clazzMode = true;
                        }
                        Intent intent = HomeworkDetailsActivity.newIntent(HomeworkListActivity.this, items.get(position), bookItem, clazzMode);
                        // Request code 0; onActivityResult checks only the result code.
                        startActivityForResult(intent, 0);
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_list;
    }

    @Override
    protected void initViews() {
        // Loading is shown here because initData immediately starts the fetch.
        showLoading();
        setTitle2("作业");
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        homeworkModel = new HomeworkListModel();
        showEmptyView(recyclerView, "暂无班级作业", null);
    }

    @Override
    protected void initData() {
        bookItem = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
        clazzId = getIntent().getStringExtra("clazzId");
        onApplySuccess();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from the detail screen triggers a fresh fetch; other results leave the
        // list as it is.
        if (resultCode == 2) {
            showLoading();
            onApplySuccess();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
