/*
 * Shows watch history in a pull-to-refresh list fed by ExpandVideoPresenter through the
 * ExpandVideoView callbacks. A pull-down reruns initData after one second, and initData asks the
 * presenter for refreshFavorites. showVideos then builds a new HistoryAdapter over that page and
 * enables load-more (loadMoreFavorites) only if the page has items. appendVideos adds later pages
 * and disables load-more at the first empty one. Tapping a row opens the video player with the
 * item's name, path and cover image.
 */
package com.valnoto.yyb.expand.manager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.manager.video.ExpandVideoPresenter;
import com.valnoto.yyb.expand.manager.video.ExpandVideoView;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;

import java.util.List;

public class ExpandHistoryActivity extends BaseActivity<ExpandVideoPresenter> implements ExpandVideoView {

    private MyRecyclerView recyclerView;
    private HistoryAdapter         adapter;
    private PullDownListView pullDownView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ExpandHistoryActivity.class);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.simple_pull_down_recyclerview;
    }

    @Override
    protected void initViews() {
        setTitle2("观看历史");

        // Created here so that initData and the delayed refresh have a presenter to call.
        presenter = new ExpandVideoPresenter(this);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));


        showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);

        pullDownView = (PullDownListView) findViewById(R.id.pull_down_view);

        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A one-second delay comes before the reload, and the refresh indicator is cleared
                // only when a result reaches showVideos.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void initData() {
        presenter.refreshFavorites();
    }

    @Override
    public void showVideos(List<ExpandVideoItem> items) {
        pullDownView.setLoading(false);
        pullDownView.setRefreshing(false);

        if (items.size() > 0) {
            pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    pullDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadMoreFavorites();
                        }
                    }, 1000);
                }
            });
        }

        // A new adapter replaces the previous one on every refresh; the click listener reads the
        // field, so it resolves positions against the list now shown.
        adapter = new HistoryAdapter(this, items);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExpandVideoItem item = adapter.getItem(position);
                startActivity(VideoPlayActivity.createIntentWithCover(ExpandHistoryActivity.this, item.getName(), item.getVideoPath(), item.getBgkImg()));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendVideos(List<ExpandVideoItem> items) {
        pullDownView.setLoading(false);
        pullDownView.setRefreshing(false);
        // An empty page ends paging; the items of a non-empty page are appended one at a time.
        if (items.size() == 0) {
            pullDownView.setOnLoadListener(null);
        }
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.get(i));
        }
    }

    /**
     * History rows offer no star button, so these collect result callbacks take no action on this
     * screen.
     */
    @Override
    public void onCollectFailed(int position) {

    }

    @Override
    public void onUncollectFailed(int position) {

    }

    @Override
    public void onRemoveFailed(int position) {

    }
}
