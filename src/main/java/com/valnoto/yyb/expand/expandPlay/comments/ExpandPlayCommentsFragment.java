/*
 * Shows a play's comments in a pull-to-refresh list and acts as the view for
 * ExpandPlayCommentsPresenter. initView creates the presenter and sets up the list, and loadData
 * shows the spinner and asks for page one. The presenter answers through showComments, which
 * replaces the adapter, or appendComments, which adds rows to it. Tapping reply on a row opens
 * ExpandPlayCommentsDialog.
 */
package com.valnoto.yyb.expand.expandPlay.comments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.comments.model.ExpandPlayCommentsItem;
import com.valnoto.yyb.expand.expandPlay.comments.model.ExpandPlayCommentsPresenter;
import com.valnoto.yyb.expand.expandPlay.comments.model.ExpandPlayCommentsView;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandPlayCommentsFragment extends BaseFragment<ExpandPlayCommentsPresenter> implements ExpandPlayCommentsView {
    private MyRecyclerView recyclerView;
    private ExpandPlayCommentsAdapter adapter;
    private PullDownListView pullDownView;
    /**
     * Handles row actions from the adapter. One instance is shared by every adapter this fragment
     * creates.
     */
    private ExpandPlayCommentsAdapter.CommentActionListener adapterListener = new ExpandPlayCommentsAdapter.CommentActionListener() {
        @Override
        public void onLike(int position) {//点赞
        }

        @Override
        public void onReply(int position) {//评论、回复
            ExpandPlayCommentsDialog.show(activity);
        }
    };

    public ExpandPlayCommentsFragment() {
    }

    @Override
    protected void loadData() {
        showLoading();
        presenter.refresh();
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
    protected int getLayoutId() {
        return R.layout.simple_pull_down_recyclerview;
    }

    @Override
    protected void initView(View rootView) {
        findView(R.id.toolbar).setVisibility(View.GONE);
        // The presenter is created here, so loadData, which calls refresh on it, depends on
        // initView having run first.
        presenter = new ExpandPlayCommentsPresenter(this);
        recyclerView = findRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 0));
        showDefaultEmptyView(recyclerView, null);
        pullDownView = (PullDownListView) findView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh is posted 1000 ms later instead of running at once, so page one is
                // requested again only after that one-second delay.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.refresh();
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void showComments(List<ExpandPlayCommentsItem> items) {
        // Stops the pull-down spinner, whether the load came from a pull or from loadData.
        pullDownView.setRefreshing(false);
        if (items == null) {
            // A null list is replaced with an empty one so the adapter always gets a list.
            items = new ArrayList<>();
        }
        // A new adapter is built on each full load, so earlier rows are dropped. appendComments
        // adds to this adapter, which means showComments must have run first.
        adapter = new ExpandPlayCommentsAdapter(activity, items, adapterListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendComments(List<ExpandPlayCommentsItem> items) {
        // Clears the load-more indicator, then adds the new rows one at a time at the end.
        pullDownView.setLoading(false);
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.get(i));
        }
    }
}
