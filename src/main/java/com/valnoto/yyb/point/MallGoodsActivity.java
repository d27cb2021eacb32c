/*
 * Shows the goods of one mall category in a three-column grid with paging, and runs exchanges the
 * same way as the mall home screen. It receives the category under "mallItem" and the user's
 * SignPointInfo under "item". initData requests the category's first page, which arrives in
 * showGoodsList; later pages from loadNextPage arrive in showPointGoods. After an exchange it
 * reloads and sets result code 100 with SignPointInfo, which MallActivity uses to reload.
 */
package com.valnoto.yyb.point;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.message.MessageItem;
import com.valnoto.yyb.point.model.ExchangePresenter;
import com.valnoto.yyb.point.model.GoodsItem;
import com.valnoto.yyb.point.model.MallItem;
import com.valnoto.yyb.point.model.ProductLogItem;
import com.valnoto.yyb.point.model.ShippingInfo;
import com.valnoto.yyb.point.model.ShopView;
import com.valnoto.yyb.point.model.SignPointInfo;

import java.util.ArrayList;
import java.util.List;

public class MallGoodsActivity extends BaseActivity<ExchangePresenter>
    implements ShopView {
  SignPointInfo signPointInfo;
  private PullDownListView pullDownListView;

  /**
   * Category whose type id keys every refresh and page request.
   */
  private MallItem mallItem;
  private MyRecyclerView recyclerView;
  /**
   * Adapter position of the last buy click, used by onExchangeSuccess; it is -1 until the first
   * click.
   */
  private int selectedPosition = -1;
  private MallGoodsAdapter adapter;

  /**
   * Both extras are Serializable and are read back in initViews under the same keys.
   */
  public static Intent newIntent(Context context, MallItem mallItem, SignPointInfo signPointInfo) {
    Intent intent = new Intent(context, MallGoodsActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("mallItem", mallItem);
    bundle.putSerializable("item", signPointInfo);
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * Receives the pages after the first. A null page ends paging by detaching load-more; otherwise
   * the goods are appended to the adapter built in showGoodsList.
   */
  @Override public void showPointGoods(List<GoodsItem> list) {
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

  @Override public void showProductLog(List<ProductLogItem> list) {

  }

  @Override public void showProductLogMore(List<ProductLogItem> list) {

  }

  @Override public void showMallList(List<MallItem> list) {

  }

  /**
   * A null first page becomes an empty list, and only a non-null page attaches load-more, so a
   * null first page never pages further.
   */
  @Override public void showGoodsList(List<GoodsItem> list) {
    pullDownListView.setRefreshing(false);
    if (list == null) {
      list = new ArrayList<>();
    } else {
      pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
        @Override public void onLoad() {
          pullDownListView.postDelayed(new Runnable() {
            @Override public void run() {
              presenter.loadNextPage(mallItem.getTypeId());
            }
          }, 500);
        }
      });
    }
    // The header list is empty, so every item takes one grid cell. The listener repeats
    // MallActivity's buy flow: first the point check, then the shipping dialog for goods with an
    // empty dubbing id, otherwise a confirmation dialog.
    adapter = new MallGoodsAdapter(this, list, new ArrayList<Integer>(),
        new MallGoodsAdapter.MallGoodsListener() {
          @Override public void onBuyClick(int position) {
            selectedPosition = position;
            final GoodsItem goodsItem = adapter.getItem(position);
            if (goodsItem.getPoint() > signPointInfo.getUserPoint()) {
              MessageItem messageItem = new MessageItem();
              messageItem.setTitle("提示");
              messageItem.setContent("积分不足");
              MessageDialog.show(MallGoodsActivity.this, messageItem);
            } else if (TextUtils.isEmpty(goodsItem.getDubbingId())) {
              ShippingAddressDialog.show(MallGoodsActivity.this, goodsItem, signPointInfo);
            } else {
              new AlertDialog.Builder(MallGoodsActivity.this).setTitle("确认操作")
                  .setMessage("是否确认兑换？")
                  .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                      presenter.exchangeGoods(goodsItem, "", "", "", "", "", "", "", "", "", "");
                    }
                  })
                  .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                    }
                  })
                  .show();
            }
          }

          @Override public void onMoreClick(int position) {

          }
        });
    recyclerView.setAdapter(adapter);
  }

  @Override public void showShippingInfo(ShippingInfo shippingInfo) {

  }

  @Override public void onExchangeSuccess(GoodsItem goodsItem) {
    // Goods with a dubbing id are marked as bought at the row saved by onBuyClick, before initData
    // reloads the points label and the first page.
    if (!TextUtils.isEmpty(goodsItem.getDubbingId())) {
      GoodsItem item = adapter.getItem(selectedPosition);
      item.setDubbinghasBuy(true);
    }

    initData();
    showError("兑换成功");

    // Result code 100 carries the current SignPointInfo back to MallActivity. Each success sets
    // the result again, and the last call before the screen closes is the one delivered.
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putSerializable("item", signPointInfo);
    intent.putExtras(bundle);
    setResult(100, intent);
  }

  @Override protected int getLayoutResId() {
    // Reuses the mall layout, so the point label and the exchange-log button exist here too.
    return R.layout.mall_activity;
  }

  @Override protected void initViews() {
    mallItem = (MallItem) getIntent().getSerializableExtra("mallItem");
    signPointInfo = (SignPointInfo) getIntent().getSerializableExtra("item");

    setTitle2(mallItem.getTypeName());
    presenter = new ExchangePresenter(UserCache.getUid(), signPointInfo, this);
    getButton(R.id.mall_exchange_log_btn).setOnClickListener(this);
    pullDownListView = (PullDownListView) findViewById(R.id.pull_down_view);
    recyclerView = getRecyclerView(R.id.recyclerview);
    showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);

    recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    recyclerView.addItemDecoration(
        new DividerItemDecoration(this, 0));
    recyclerView.addItemDecoration(
        new DividerItemDecoration(this, 1));

    // A pull waits 500 ms, then refreshes the category's first page; showGoodsList stops the
    // spinner.
    pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            presenter.refresh(mallItem.getTypeId());
          }
        }, 500);
      }
    });
  }

  @Override protected void initData() {
    showLoading();
    // The point label uses signPointInfo as passed in, so initData needs both extras to be
    // present.
    getTextView(R.id.mall_user_point).setText(signPointInfo.getUserPoint() + "");
    presenter.refresh(mallItem.getTypeId());
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.mall_exchange_log_btn:
        Intent i = MallExchangeLogActivity.newIntent(this, signPointInfo);
        startActivity(i);
        break;
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_point, menu);
    return true;
  }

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
