/*
 * Shows the user's exchange history as a paged, refreshable list backed by ExchangePresenter; of
 * the ShopView callbacks, only showProductLog and showProductLogMore do any work. initData shows a
 * loading state and calls reload. The first page arrives in showProductLog, which rebuilds the
 * adapter, and later pages fetched by loadNextPageAll are appended in showProductLogMore.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.point.model.ExchangePresenter;
import com.valnoto.yyb.point.model.GoodsItem;
import com.valnoto.yyb.point.model.MallItem;
import com.valnoto.yyb.point.model.ProductLogItem;
import com.valnoto.yyb.point.model.ShippingInfo;
import com.valnoto.yyb.point.model.ShopView;
import com.valnoto.yyb.point.model.SignPointInfo;

import java.util.ArrayList;
import java.util.List;

public class MallExchangeLogActivity extends BaseActivity<ExchangePresenter>
    implements ShopView {
  SignPointInfo signPointInfo;
  private PullDownListView pullDownListView;
  private MyRecyclerView recyclerView;
  private ProductLogAdapter adapter;

  public static Intent newIntent(Context context, SignPointInfo signPointInfo) {
    Intent intent = new Intent(context, MallExchangeLogActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("item", signPointInfo);
    intent.putExtras(bundle);
    return intent;
  }

  @Override public void showPointGoods(List<GoodsItem> list) {

  }

  /**
   * A null first page becomes an empty list so the adapter still binds. Only a non-null page
   * attaches the load-more listener, so a null first page never triggers paging.
   */
  @Override public void showProductLog(List<ProductLogItem> list) {
    pullDownListView.setRefreshing(false);
    if (list == null) {
      list = new ArrayList<>();
    } else {
      // Loading waits 500 ms before asking the presenter for the next page.
      pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
        @Override public void onLoad() {
          pullDownListView.postDelayed(new Runnable() {
            @Override public void run() {
              presenter.loadNextPageAll();
            }
          }, 500);
        }
      });
    }
    adapter = new ProductLogAdapter(this, list);
    recyclerView.setAdapter(adapter);
  }

  /**
   * A null page means there are no more records: load-more is detached and a message is shown.
   * Otherwise each record is appended to the adapter created in showProductLog.
   */
  @Override public void showProductLogMore(List<ProductLogItem> list) {
    pullDownListView.setLoading(false);
    if (list == null) {
      pullDownListView.setOnLoadListener(null);
      showError("已加载全部记录");
    } else {
      for (int i = 0; i < list.size(); i++) {
        adapter.add(list.get(i));
      }
    }
  }

  @Override public void onExchangeSuccess(GoodsItem goodsItem) {

  }

  @Override public void showMallList(List<MallItem> list) {

  }

  @Override public void showGoodsList(List<GoodsItem> list) {

  }

  @Override public void showShippingInfo(ShippingInfo shippingInfo) {

  }

  @Override protected int getLayoutResId() {
    return R.layout.mall_exchange_log_activity;
  }

  @Override protected void initViews() {
    signPointInfo = (SignPointInfo) getIntent().getSerializableExtra("item");
    setTitle2("兑换记录");
    presenter = new ExchangePresenter(UserCache.getUid(), signPointInfo, this);
    pullDownListView = (PullDownListView) findViewById(R.id.pull_down_view);
    recyclerView = getRecyclerView(R.id.recyclerview);
    showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);
    recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
    recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));

    // A pull waits 500 ms and reloads the first page; showProductLog then stops the spinner and
    // replaces the adapter.
    pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            presenter.reload();
          }
        }, 500);
      }
    });
  }

  @Override protected void initData() {
    showLoading();
    presenter.reload();
  }
}
