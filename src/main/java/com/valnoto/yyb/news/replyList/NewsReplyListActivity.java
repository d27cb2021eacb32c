/*
 * Shows and accepts replies for one news item. It builds a NewsReplyPresenter for the item from
 * the intent and renders what comes back through the NewsReplyView methods: a first page replaces
 * the adapter, and later pages are appended to it. Pulling down reloads from page one, and pulling
 * up loads the next page. The submit button sends the typed text as the cached user's reply, and
 * after a successful submit the list is reloaded.
 */
package com.valnoto.yyb.news.replyList;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

public class NewsReplyListActivity extends BaseActivity<NewsReplyPresenter> implements NewsReplyView {

    /**
     * Supplies the news id and title, read from the "item" extra.
     */
    private NewsListItem listItem;
    private PullDownListView pullDownView;
    private MyRecyclerView recyclerView;
    private NewsReplyListAdapter adapter;
    private EditText replyEdit;
    private Button submitButton;

    @Override
    public void onReplySubmitted() {
        // Clearing the input and then reloading from the first page lets the new reply appear.
        replyEdit.setText("");
        CommonUtils.showToastIfNotEmpty(this, "提交成功");
        initData();
    }

    @Override
    public void showReplies(List<NewsReplyItem> replies) {
        pullDownView.setRefreshing(false);
        pullDownView.setLoading(false);
        // Every first-page load creates a new adapter, which discards any pages appended earlier.
        adapter = new NewsReplyListAdapter(this, replies);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View clickedView, int position) {
                // Tapping a reply only hides the soft keyboard.
                InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendReplies(List<NewsReplyItem> replies) {
        pullDownView.setLoading(false);
        // Pages that arrive before any first page has been shown are dropped.
        if (adapter != null) {
            for (int i = 0; i < replies.size(); i++) {
                adapter.add(replies.get(i));
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_news_reply_list;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        listItem = (NewsListItem) intent.getSerializableExtra("item");
        setTitle2(listItem.getTitle());
        // The presenter is created here, so initData cannot run before initViews.
        presenter = new NewsReplyPresenter(this, listItem);
        pullDownView = (PullDownListView) findViewById(R.id.pull_down_view);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        showEmptyView(recyclerView, (FrameLayout) findCachedView(R.id.frameLauout));

        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both gestures wait one second, posted on the view, before sending their request.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        });

        pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadMoreReplies();
                    }
                }, 1000);
            }
        });
        replyEdit = (EditText) findViewById(R.id.news_reply_text);
        submitButton = (Button) findViewById(R.id.news_reply_btn_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = replyEdit.getText().toString();
                // The presenter rejects empty text before making any request.
                presenter.submitReply(UserCache.getUid(), content);
            }
        });
        showLoading();
    }

    @Override
    protected void initData() {
        presenter.loadReplies();
    }
}
