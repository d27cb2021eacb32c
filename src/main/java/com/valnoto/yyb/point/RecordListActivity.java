/*
 * Shows the user's point transactions as a refreshable, paged list through PointRecordPresenter,
 * which reports back via PointRecordView. initViews creates the presenter with the cached uid and
 * binds pull-to-refresh and load-more, each delayed by one second, to refresh and loadNextPage.
 * initData shows a loading state and requests the first page. showPointRecords installs the first
 * page as a new adapter, and showMorePointRecords appends each later page.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.point.model.PointRecordItem;
import com.valnoto.yyb.point.model.PointRecordPresenter;
import com.valnoto.yyb.point.model.PointRecordView;

import java.util.List;

public class RecordListActivity extends BaseActivity<PointRecordPresenter>
    implements PointRecordView {
  private PullDownListView pullDownListView;
  private MyRecyclerView recyclerView;
  private PointRecordAdapter adapter;

  public static Intent newIntent(Context context) {
    Intent intent = new Intent(context, RecordListActivity.class);
    return intent;
  }

  /**
   * A new adapter is built each time, so a refresh discards earlier pages; the list is passed
   * through as given.
   */
  @Override public void showPointRecords(List<PointRecordItem> list) {
    adapter = new PointRecordAdapter(this, list);
    recyclerView.setAdapter(adapter);
    pullDownListView.setRefreshing(false);
  }

  /**
   * A null page means the end of the records, but the load listener stays attached, so a later
   * pull asks the presenter again. Each record in a non-null page is appended to the adapter from
   * showPointRecords.
   */
  @Override public void showMorePointRecords(List<PointRecordItem> list) {
    pullDownListView.setLoading(false);
    if (list == null) {
      showError("已加载全部记录");
    } else {
      for (int i = 0; i < list.size(); i++) {
        adapter.add(list.get(i));
      }
    }
  }

  @Override protected int getLayoutResId() {
    return R.layout.record_list_activity;
  }

  @Override protected void initViews() {
    setTitle2("积分明细");
    presenter = new PointRecordPresenter(UserCache.getUid(), this);
    recyclerView = getRecyclerView(R.id.recyclerview);
    showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);
    recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
    recyclerView.addItemDecoration(
        new DividerItemDecoration(this, 0, 1, R.color.line,
            10.0));
    pullDownListView = (PullDownListView) findCachedView(R.id.pull_down_view);
    // Both the load and refresh actions wait one second before calling the presenter.
    pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
      @Override public void onLoad() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            presenter.loadNextPage();
          }
        }, 1000);
      }
    });
    pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            presenter.refresh();
          }
        }, 1000);
      }
    });
  }

  @Override protected void initData() {
    showLoading();
    presenter.refresh();
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_point, menu);
    return true;
  }

  /**
   * Only the point-rules item opens the rules page; the call still goes to super for default
   * handling.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_item_point:
        startActivity(
            WebViewActivity.createIntent(this, "积分规则", HelpUrls.getPointRuleUrl(), false, true,
                -1));
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
