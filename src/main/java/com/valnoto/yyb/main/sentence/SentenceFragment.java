/*
 * Shows a paged list of sentences for one year and month inside a fragment, and is the view that
 * SentencePresenter reports results to. lazyLoad writes the month label and asks for the first
 * page; showSentences puts that page in a new adapter, and pulling for more calls loadNextPage,
 * whose rows arrive in appendSentences. The year and month fields, with month 1-based, feed every
 * load and are replaced when the date dialog reports a choice.
 */
package com.valnoto.yyb.main.sentence;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.sentence.model.SentenceItem;
import com.valnoto.yyb.main.sentence.model.SentenceListView;
import com.valnoto.yyb.main.sentence.model.SentencePresenter;

import java.util.Calendar;
import java.util.List;

public class SentenceFragment extends BaseFragment<SentencePresenter> implements SentenceListView {

    private TextView dateText;
    private int year;
    private int month;

    private MyRecyclerView recyclerView;
    private PullDownListView pullDownView;

    private SentenceAdapter adapter;

    /**
     * Used for the first load, for each pull-to-refresh and for each new date, so every one of
     * these restarts at the first page of the stored year and month.
     */
    private void lazyLoad() {
        dateText.setText(year + "年" + month + "月");
        presenter.loadFirstPage(year, month);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.sentence_fragment;
    }

    @Override
    public void updateProgress(int value, int total) {

    }

    @Override
    public void showSentences(List<SentenceItem> data) {
        // Each first page gets a fresh adapter, which drops the rows shown before, and the refresh
        // spinner stops.
        pullDownView.setRefreshing(false);
        adapter = new SentenceAdapter(activity, data);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                startActivity(SentenceActivity.newIntent(activity, adapter.getItem(position)));
            }
        });
        recyclerView.setAdapter(adapter);
        // Loading more is offered only when the first page had rows; an empty page removes the
        // load listener so no next page is requested.
        if (data.size() > 0) {
            pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                @Override
                public void onLoad() {

                    // The next page is requested one second after the pull, and year and month are
                    // read when it runs, not when the pull starts.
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
    protected void onResumeVisible() {
    }

    @Override
    protected void onHidden() {
    }

    @Override
    protected void release() {
    }

    @Override
    protected void initView(View view) {
        // The presenter must exist before the lazyLoad call at the end of this method.
        presenter = new SentencePresenter(activity, this);

        findView(R.id.sentence_date_box).setOnClickListener(this);

        dateText = findTextView(R.id.sentence_date);
        recyclerView = findRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 0));
        showDefaultEmptyView((ViewGroup) recyclerView, null);


        pullDownView = (PullDownListView) findView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lazyLoad();
                    }
                }, 1000);


            }
        });

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 stores months as 1 to 12, the form that the label
        // and the date dialog use.
        month = calendar.get(Calendar.MONTH) + 1;
        lazyLoad();
    }

    @Override
    public void appendSentences(List<SentenceItem> data) {
        pullDownView.setLoading(false);
        if (data.size() == 0) {
            pullDownView.setOnLoadListener(null);
        }
        for (int i=0; i<data.size(); i++) {
            adapter.add(data.get(i));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sentence_date_box:
                SentenceDateDialog.show(activity, year, month, dateSelectListener);
                break;
        }
    }

    /**
     * Stores the dialog's year and 1-based month and reloads from the first page.
     */
    private SentenceDateDialog.DateSelectListener dateSelectListener = new SentenceDateDialog.DateSelectListener() {
        @Override
        public void onDateSelected(int year, int month) {
            SentenceFragment.this.year = year;
            SentenceFragment.this.month = month;
            lazyLoad();
        }
    };
}
