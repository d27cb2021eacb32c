/*
 * Lists the directory entries of one ExpandItem passed in through the launch intent. The presenter
 * fetches pages and calls back showDirectories for a fresh load or appendDirectories for a further
 * page. A header row built from the item's remarks and background image is always placed at
 * position 0, and tapping any other row opens ExpandPlayActivity. As the list scrolls, the toolbar
 * box fades from the translucent color to the primary color over a distance equal to its own
 * height. Pull-down refresh and load-more both wait 1000 ms before asking the presenter.
 */
package com.valnoto.yyb.expand;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayActivity;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.expand.model.ExpandDirectoryPresenter;
import com.valnoto.yyb.expand.model.ExpandDirectoryView;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.expand.ExpandItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandDirectoryActivity extends BaseActivity<ExpandDirectoryPresenter> implements ExpandDirectoryView {

    private FrameLayout toolbarBox;
    private MyRecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;
    private ExpandDirectoryAdapter adapter;
    private ArgbEvaluator argbEvaluator;
    private int translucentColor;
    /**
     * Holds 40 only until the post in initViews replaces it with the measured height of the
     * toolbar box.
     */
    private int toolbarHeight = 40;
    private int primaryColor;
    private PullDownListView pullDownListView; //下拉刷新、加载更多

    private ExpandItem expandItem;

    /**
     * The "item" key must match the one initViews reads with getParcelableExtra, or expandItem
     * will be null.
     */
    public static Intent createIntent(Context context, ExpandItem item) {
        Intent intent = new Intent(context, ExpandDirectoryActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("item", item);
        intent.putExtras(mBundle);
        return intent;
    }

    // Scroll offset of the list, taken from the first visible child
    private int onApplySuccess() {
        // The offset assumes every row above has the same height as the first visible one. For
        // example, position 3 with height 200 and top -50 gives 3*200 - (-50) = 650.
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }

    @Override
    public void showDirectories(int TotalPage, List<ExpandDirectoryItem> list) {
        // The load-more listener is installed again on every full load, which restores it after
        // appendDirectories removed it on an empty page.
        pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
            @Override
            public void onLoad() {
                pullDownListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.loadMoreDirectories(expandItem.getId());
                    }
                }, 1000);
            }
        });
        pullDownListView.setLoading(false);
        pullDownListView.setRefreshing(false);
        // The header row is inserted into the list passed in, so every real entry shifts down by
        // one. The click handler and the adapter's view type both rely on position 0 being the
        // header.
        if (list == null) list = new ArrayList<>();
        //添加 Header 数据
        ExpandDirectoryItem headerItem = new ExpandDirectoryItem();
        headerItem.setName(expandItem.getRemarks());
        headerItem.setBgkImg(expandItem.getBgkImg());
        list.add(0, headerItem);
        // Each full load replaces the adapter instead of updating the old one, which drops any
        // pages appended earlier.
        adapter = new ExpandDirectoryAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position > 0) {
                    ExpandDirectoryItem expandDirectoryItem = adapter.getItem(position);
                    startActivity(ExpandPlayActivity.newIntent(ExpandDirectoryActivity.this, expandDirectoryItem));
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendDirectories(List<ExpandDirectoryItem> list) {
        pullDownListView.setLoading(false);
        pullDownListView.setRefreshing(false);
        if (list == null) list = new ArrayList<>();
        // An empty page removes the load listener, so load-more stays off until the next
        // showDirectories installs it again.
        if (list.size() == 0) {
            pullDownListView.setOnLoadListener(null);
        }
        for (int i = 0; i < list.size(); i++) {
            adapter.add(list.get(i));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.expand_directory_activity;
    }

    @Override
    protected void initViews() {
        // The presenter and expandItem must be set before initData runs, since refreshDirectories
        // reads expandItem's id.
        presenter = new ExpandDirectoryPresenter(this);
        expandItem = getIntent().getParcelableExtra("item");

        // The standard toolbar is hidden. The toolbar box in this layout serves as the toolbar and
        // takes the scroll-driven color.
        findCachedView(R.id.toolbar).setVisibility(View.GONE);

        toolbarBox = (FrameLayout) findCachedView(R.id.toolbar_box);

        // The height is known only after layout, so it is read in a posted runnable instead of at
        // this point.
        toolbarBox.post(new Runnable() {
            @Override
            public void run() {
                toolbarHeight = toolbarBox.getHeight();
            }
        });

        TextView titleTextView = getTextView(R.id.toolbar_title);
        titleTextView.setText(expandItem.getName());

        ImageView backImageView = getImageView(R.id.toolbar_back);
        backImageView.setOnClickListener(this);

        recyclerView = getRecyclerView(R.id.recyclerview);
        layoutManager = new MyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        showEmptyView((ViewGroup) recyclerView, null);

        pullDownListView = (PullDownListView) findViewById(R.id.pull_down_view);
        pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pullDownListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh reruns initData, and the presenter's reply comes back through
                        // showDirectories, which rebuilds the adapter.
                        initData();
                    }
                }, 1000);
            }
        });

        argbEvaluator = new ArgbEvaluator();
        translucentColor = ContextCompat.getColor(this, R.color.colorTranslucent);
        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The ratio is capped at 1. With toolbarHeight 40, an offset of 20 gives 0.5, a
                // color halfway between the two, and an offset of 100 gives 2.5, which is capped
                // to full primary color.
                float ture = (float) onApplySuccess() / toolbarHeight;
                float ratio;
                if (ture > 1) {
                    ratio = 1;
                } else {
                    ratio = ture;
                }
                toolbarBox.setBackgroundColor((int) argbEvaluator.evaluate(ratio, translucentColor, primaryColor));
            }
        });
    }

    @Override
    protected void initData() {
        presenter.refreshDirectories(expandItem.getId());
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is handled, because it is the only view registered with this
        // listener in initViews.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }

    }
}
