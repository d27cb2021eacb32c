/*
 * Shows the user's collected videos in a pull-to-refresh list driven by ExpandVideoPresenter,
 * which answers through the ExpandVideoView callbacks. A pull-down waits one second and then
 * reruns initData. showVideos answers by building a fresh CollectAdapter over the returned page,
 * and turns load-more on only when that page has items; appendVideos turns it off again at the
 * first empty page. Star taps go to the presenter with the item id and row position, and the
 * failure callbacks use that same position to set the item's flag back.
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

public class ExpandCollectActivity extends BaseActivity<ExpandVideoPresenter> implements ExpandVideoView {

    private MyRecyclerView recyclerView;
    private CollectAdapter         adapter;
    private PullDownListView pullDownView;

    public static Intent newIntent(Context context) {
        return new Intent(context, ExpandCollectActivity.class);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.simple_pull_down_recyclerview;
    }

    @Override
    protected void initViews() {
        setTitle2("我的收藏");

        // The presenter has to exist before initData or any delayed refresh runnable calls into
        // it.
        presenter = new ExpandVideoPresenter(this);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

        showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);

        pullDownView = (PullDownListView) findViewById(R.id.pull_down_view);

        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts one second after the pull, and the refresh spinner keeps
                // showing until showVideos clears it.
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
        presenter.refreshVideos();
    }

    @Override
    public void showVideos(List<ExpandVideoItem> items) {
        // A result may end either a pull-to-refresh or a pending load, so both indicators are
        // cleared.
        pullDownView.setLoading(false);
        pullDownView.setRefreshing(false);

        if (items.size() > 0) {
            pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                @Override
                public void onLoad() {
                    pullDownView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.loadMoreVideos();
                        }
                    }, 1000);
                }
            });
        }

        // Each call replaces the whole adapter, and the callbacks read the adapter field, so they
        // always look up items in the list currently shown.
        adapter = new CollectAdapter(this, items, new CollectAdapter.CollectClickListener() {
            @Override
            public void onCollectClick(int position) {
                ExpandVideoItem item = adapter.getItem(position);
                if (item.isCollectStatus()) {
                    presenter.removeVideo(item.getId(), position);
                } else {
                    presenter.uncollectVideo(item.getId(), position);
                }
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExpandVideoItem item = adapter.getItem(position);
                startActivity(VideoPlayActivity.createIntentWithCover(ExpandCollectActivity.this, item.getName(), item.getVideoPath(), item.getBgkImg()));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendVideos(List<ExpandVideoItem> items) {
        pullDownView.setLoading(false);
        pullDownView.setRefreshing(false);
        // An empty page means there is nothing more to load, so pull-up paging stays off until a
        // later showVideos with items installs a listener again.
        if (items.size() == 0) {
            pullDownView.setOnLoadListener(null);
        }
        for (int i = 0; i < items.size(); i++) {
            adapter.add(items.get(i));
        }
    }

    @Override
    public void onCollectFailed(int index) {

    }

    @Override
    public void onUncollectFailed(int index) {
        // The item is changed in place and passed back to set at the same index, so its row shows
        // the restored star state; onRemoveFailed below does the same with the opposite flag.
        adapter.getItem(index).setCollectStatus(true);
        adapter.set(index, adapter.getItem(index));
    }

    @Override
    public void onRemoveFailed(int index) {
        adapter.getItem(index).setCollectStatus(false);
        adapter.set(index, adapter.getItem(index));
    }
}
