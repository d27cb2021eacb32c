/*
 * Shows a directory's videos as a pull-to-refresh list inside a host activity. The host must
 * implement ExpandVideoView, because the first load and each tap are passed to its showPageInfo.
 * The fragment builds its own presenter from the "item" argument and loads the first page in
 * initView and on refresh. Each showVideos2 rebuilds the adapter and keeps the last tapped row
 * marked. appendVideos2 and showPageInfo do nothing here.
 */
package com.valnoto.yyb.expand.expandPlay;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoPresenter;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoView;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandPlayListFragment extends BaseFragment<ExpandVideoPresenter> implements ExpandVideoView {

    @Override
    protected void loadData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.simple_pull_down_recyclerview;
    }

    @Override
    protected void initView(View view) {
        findView(R.id.toolbar).setVisibility(View.GONE);
        // The "item" argument must be set, or the id lookups below fail.
        directoryItem = (ExpandDirectoryItem) getArguments().getParcelable("item");
        presenter = new ExpandVideoPresenter(getContext(), this, directoryItem);
        recyclerView = findRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 0));
        showDefaultEmptyView((ViewGroup) recyclerView, (ViewGroup) null);

        pullDownListView = (PullDownListView) findView(R.id.pull_down_view);
        pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadPage(directoryItem.getId());
                    }
                }, 1000);
            }
        });
        presenter.loadPage(directoryItem.getId());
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

    private PullDownListView pullDownListView;
    private MyRecyclerView recyclerView;
    private ExpandPlayAdapter adapter;
    private ExpandDirectoryItem directoryItem;

    @Override
    public void showPageInfo(int position, boolean autoPlay) {

    }

    private List<ExpandVideoItem> videoList;
    private boolean isLoaded = false;
    /**
     * Last tapped row, reapplied to each new adapter so a refresh keeps the mark.
     */
    private int selectedPosition = 0;

    @Override
    public void showVideos2(List<ExpandVideoItem> list) {
        pullDownListView.setRefreshing(false);
        // A null result counts as an empty list, so the host is not asked to show anything and the
        // list is empty.
        if (list == null) {
            list = new ArrayList<>();
        }
        videoList = list;
        // isLoaded makes the host pick row 0 only on the first non-empty load; later refreshes
        // leave the host's current video alone.
        if (videoList.size() > 0 && !isLoaded) {
            ((ExpandVideoView) activity).showPageInfo(0, false);
            isLoaded = true;
        }
        adapter = new ExpandPlayAdapter(activity, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                ((ExpandVideoView) activity).showPageInfo(position, true);
                // The tapped row is remembered here, so a later rebuild can restore the mark.
                selectedPosition = position;
                adapter.setSelectedPosition(position);
            }
        });
        // Reapplies the saved selection to the fresh adapter. For example, after tapping row 3 and
        // refreshing, row 3 is marked again.
        adapter.setSelectedPosition(selectedPosition);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendVideos2(List<ExpandVideoItem> list) {

    }
}
