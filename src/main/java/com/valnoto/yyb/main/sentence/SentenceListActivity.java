/*
 * Shows the same paged, month-filtered sentence list as a standalone screen, using the
 * sentence_fragment layout and acting as the view for SentencePresenter. initData writes the month
 * label and requests the first page for the stored year and month. showSentences replaces the
 * adapter and, when that page has rows, enables pulling for the next page, whose rows
 * appendSentences adds. The date dialog and pull-to-refresh both go back through initData, so
 * every change of month starts again from the first page.
 */
package com.valnoto.yyb.main.sentence;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.sentence.model.SentenceItem;
import com.valnoto.yyb.main.sentence.model.SentenceListView;
import com.valnoto.yyb.main.sentence.model.SentencePresenter;

import java.util.Calendar;
import java.util.List;

public class SentenceListActivity extends BaseActivity<SentencePresenter> implements SentenceListView {

    private TextView dateText;
    private int year;
    private int month;

    private MyRecyclerView recyclerView;
    private PullDownListView pullDownView;

    private SentenceAdapter adapter;

    /**
     * Builds the intent that opens this screen; it carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SentenceListActivity.class);
    }

    @Override
    public void updateProgress(int value, int total) {
    }

    @Override
    public void showSentences(List<SentenceItem> items) {
        // A first page always gets a new adapter, so rows from an earlier month or refresh are
        // dropped, and the refresh spinner stops here.
        pullDownView.setRefreshing(false);
        adapter = new SentenceAdapter(this, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                startActivity(SentenceActivity.newIntent(SentenceListActivity.this, adapter.getItem(position)));
            }
        });
        recyclerView.setAdapter(adapter);
        // An empty first page removes the load listener, since there is nothing to page past.
        if (items.size() > 0) {
            pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    pullDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadNextPage(year, month);
                        }
                    }, 1000);
                }
            });
        } else {
            pullDownView.setOnLoadListener(null);
        }
    }

    @Override
    public void appendSentences(List<SentenceItem> items) {
        pullDownView.setLoading(false);
        // Assumes showSentences has already created the adapter, which holds because only
        // showSentences sets the load listener; an empty page ends paging.
        if (items.size() == 0) {
            pullDownView.setOnLoadListener(null);
        }
        for (int i=0; i<items.size(); i++) {
            adapter.add(items.get(i));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sentence_fragment;
    }

    @Override
    protected void initViews() {
        setTitle2("每日一句");
        // The presenter is created here because initData uses it to request pages.
        presenter = new SentencePresenter(this, this);
        findCachedView(R.id.sentence_date_box).setOnClickListener(this);
        dateText = getTextView(R.id.sentence_date);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        showEmptyView((ViewGroup) recyclerView, null);
        pullDownView = (PullDownListView) findCachedView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits one second after the pull, then reloads the first page for the stored year
                // and month.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        });

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Stored month is 1-based: Calendar.MONTH plus one.
        month = calendar.get(Calendar.MONTH) + 1;
        // initViews itself requests no data and only shows the loading state.
        showLoading();
    }

    @Override
    protected void initData() {
        dateText.setText(year + "年" + month + "月");
        presenter.loadFirstPage(year, month);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sentence_date_box:
                SentenceDateDialog.show(this, year, month, dateSelectListener);
                break;
        }
    }

    private SentenceDateDialog.DateSelectListener dateSelectListener = new SentenceDateDialog.DateSelectListener() {
        @Override
        public void onDateSelected(int year, int month) {
            // Keeps the chosen year and 1-based month, then shows loading and reloads the first
            // page through initData.
            SentenceListActivity.this.year = year;
            SentenceListActivity.this.month = month;
            showLoading();
            initData();
        }
    };
}
