/*
 * Shows expand modules as a three-column grid grouped under full-width titles. loadData asks
 * ExpandPresenter for groups; the presenter flattens them and calls showGroups, which builds a new
 * layout manager and ExpandAdapter each time it runs. Pull-to-refresh waits one second and then
 * reloads. Taps on module tiles open an activity chosen by the item's moduleId.
 */
package com.valnoto.yyb.main.expand;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.main.DubbingListActivity;
import com.valnoto.yyb.expand.ExpandDirectoryActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.find.LookUpWordActivity;
import com.valnoto.yyb.main.sentence.SentenceListActivity;

import java.util.List;

/**
 * 拓展
 */
public class ExpandFragment extends BaseFragment<ExpandPresenter> implements ExpandView {


    public static ExpandFragment lazyLoad() {
        return new ExpandFragment();
    }

    private PullDownListView pullDownView;
    private MyRecyclerView recyclerView;
    private ExpandAdapter adapter;

    @Override
    protected void loadData() {
        presenter.loadGroups();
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
    protected void initView(View view) {
        // The presenter is created here, so loadData needs initView to have run first.
        presenter = new ExpandPresenter(this);
        findView(R.id.toolbar).setVisibility(View.GONE);
        recyclerView = findRecyclerView(R.id.recyclerview);
        // Ten dp converted to pixels pads the left and right edges of the grid.
        int padding = CommonUtils.dipToPx(getContext(), 10);
        recyclerView.setPadding(padding, 0, padding, 0);
        pullDownView = (PullDownListView) findView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs one second after the pull; showGroups then turns off the
                // refreshing indicator.
                pullDownView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                    }
                }, 1000);
            }
        });
        // No load-more listener is set, because the whole list arrives in one call.
        pullDownView.setOnLoadListener(null);
    }

    @Override
    public void showGroups(final List<Integer> groupPositions,
                           List<ExpandItem> itemList) {
        pullDownView.setRefreshing(false);

        // Rebuilt on every showGroups call so that the span lookup uses the current
        // groupPositions.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        // 分组标题占满一行
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: with groupPositions [0, 4], position 0 spans 3 columns, positions 1 to
                // 3 take one column each and fill a row, and position 4 spans 3 columns again.
                if (groupPositions.contains(position)) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        adapter = new ExpandAdapter(getContext(), itemList, groupPositions);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Title rows have view type 1 and ignore taps.
                if (adapter.getItemViewType(i) == 0){
                    ExpandItem item = adapter.getItem(i);
                    if (!TextUtils.isEmpty(item.getModuleId())) {
                        // Ids "0", "1" and "2" open word lookup, the sentence list and the dubbing
                        // list. Any other non-empty id, like an empty one, opens the directory
                        // screen with the tapped item.
                        switch (item.getModuleId()){
                            case "0":
                                startActivity(LookUpWordActivity.newIntent(activity));
                                break;
                            case "1":
                                startActivity(SentenceListActivity.createIntent(activity));
                                break;
                            case "2":
                                startActivity(DubbingListActivity.newIntent(activity));
                                break;
                            default:
                                startActivity(ExpandDirectoryActivity.createIntent(getContext(), item));
                                break;
                        }
                    }else {
                        startActivity(ExpandDirectoryActivity.createIntent(getContext(), item));
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
