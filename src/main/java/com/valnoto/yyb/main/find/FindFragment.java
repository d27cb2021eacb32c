package com.valnoto.yyb.main.find;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.find.model.NewsListModel;
import com.valnoto.yyb.news.NewsActivity;
import com.valnoto.yyb.news.NewsListAdapter;
import com.valnoto.yyb.news.NewsListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现: the news list (pull to refresh, more at the end), each opening the article, and the
 * entry to look up a word.
 */
public class FindFragment extends BaseFragment implements NewsListModel.NewsListCallback {
    private static final String MEDIA_NAME = "1";

    private NewsListModel model = new NewsListModel();
    private List<NewsListItem> items = new ArrayList<>();
    private NewsListAdapter adapter;
    private PullDownListView pullDownView;

    public static Fragment lazyLoad() {
        return new FindFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initView(View rootView) {
        findView(R.id.find_look_up).setOnClickListener(this);
        MyRecyclerView recyclerView = findRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new NewsListAdapter(activity, items);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(NewsActivity.newIntent(activity, items.get(position), 0));
            }
        });
        recyclerView.setAdapter(adapter);
        pullDownView = (PullDownListView) findView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                model.reload(UserCache.getUid(), MEDIA_NAME, FindFragment.this);
            }
        });
        pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
            @Override
            public void onLoad() {
                model.loadNextPage(UserCache.getUid(), MEDIA_NAME, FindFragment.this);
            }
        });
    }

    @Override
    protected void loadData() {
        model.reload(UserCache.getUid(), MEDIA_NAME, this);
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
    public void onClick(View v) {
        if (v.getId() == R.id.find_look_up) {
            startActivity(LookUpWordActivity.newIntent(activity));
        }
    }

    @Override
    public void onListLoaded(List<NewsListItem> list, int page) {
        pullDownView.setRefreshing(false);
        pullDownView.setLoading(false);
        if (page == 1) {
            items.clear();
        }
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String message) {
        pullDownView.setRefreshing(false);
        pullDownView.setLoading(false);
        showError(message);
    }

    @Override
    public void onInfo(String message) {
        showError(message);
    }
}
