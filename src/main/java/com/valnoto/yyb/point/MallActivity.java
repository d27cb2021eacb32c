/*
 * Points-mall home screen that lists goods grouped by category in a three-column grid and runs
 * exchanges through ExchangePresenter, which reports back through the ShopView methods. initViews
 * reads SignPointInfo from the intent extra "item" and creates the presenter. initData shows the
 * user's points and requests the mall list, which arrives in showMallList. Buying checks points,
 * then opens either a shipping-address dialog or a direct exchange. Opening a category starts
 * MallGoodsActivity for a result, and a result code of 100 reloads this screen and sends the
 * "RECEIVER_REFRESH_POINT" broadcast.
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

public class MallActivity extends BaseActivity<ExchangePresenter> implements ShopView {
  private MyRecyclerView recyclerView;
  private MallGoodsAdapter adapter;
  /**
   * Source of the user's point total for the label and the affordability check; it is replaced by
   * the copy returned from MallGoodsActivity.
   */
  SignPointInfo signPointInfo;
  private PullDownListView pullDownListView;

  /**
   * Adapter position of the last buy click, read back in onExchangeSuccess to update that row; it
   * is -1 until the first click.
   */
  private int selectedPosition = -1;
  /**
   * Flat adapter positions of the category header rows. The same list is shared with the adapter
   * and the span lookup, and showMallList rebuilds it in place.
   */
  private List<Integer> headerPositions = new ArrayList<>();
  /**
   * Categories in the order received; onMoreClick indexes this list directly with the position it
   * is given.
   */
  private List<MallItem> mallItems = new ArrayList<>();

  public static Intent newIntent(Context context, SignPointInfo signPointInfo) {
    Intent intent = new Intent(context, MallActivity.class);
    Bundle bundle = new Bundle();
    bundle.putSerializable("item", signPointInfo);
    intent.putExtras(bundle);
    return intent;
  }

  /**
   * Sends an implicit broadcast with no extras, so any receiver registered for this action can
   * refresh the user's points.
   */
  private void onApplySuccess() {
    Intent intent = new Intent();
    intent.setAction("RECEIVER_REFRESH_POINT");
    sendBroadcast(intent);
  }

  private MallGoodsAdapter.MallGoodsListener goodsClickListener = new MallGoodsAdapter.MallGoodsListener() {
    // Checks run in order: too few points stops the purchase first, then goods with an empty
    // dubbing id go to the shipping-address dialog, and all others get a confirmation dialog. For
    // example, a 500-point item with 300 user points stops at the first branch.
    @Override public void onBuyClick(int position) {
      selectedPosition = position;
      final GoodsItem goodsItem = adapter.getItem(position);

      if (goodsItem.getPoint() > signPointInfo.getUserPoint()) {
        MessageItem messageItem = new MessageItem();
        messageItem.setTitle("提示");
        messageItem.setContent("积分不足");
        MessageDialog.show(MallActivity.this, messageItem);
      } else if (TextUtils.isEmpty(goodsItem.getDubbingId())) {
        ShippingAddressDialog.show(MallActivity.this, goodsItem, signPointInfo);
      } else {
        new AlertDialog.Builder(MallActivity.this).setTitle("确认操作")
            .setMessage("是否确认兑换？")
            .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int i) {
                // No shipping is needed on this path, so every argument after the goods item is an
                // empty string.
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
      MallItem mallItem = mallItems.get(position);
      startActivityForResult(MallGoodsActivity.newIntent(MallActivity.this, mallItem, signPointInfo), 0);
    }
  };

  @Override public void showMallList(List<MallItem> list) {
    pullDownListView.setRefreshing(false);
    mallItems = list;
    List<GoodsItem> goodsItems = new ArrayList<>();
    headerPositions.clear();
    // Each category gets a full-width header row followed by up to three of its goods.
    for (int i = 0; i < list.size(); i++) {
      MallItem item = list.get(i);
      GoodsItem header = new GoodsItem();
      header.setName(item.getTypeName());
      goodsItems.add(header);
      // The header was just appended, so its position is the list size minus one.
      headerPositions.add(goodsItems.size() - 1);
      for (int j = 0; j < item.getGoods().size(); j++) {
        // All goods are visited but only the first three are kept; the full category opens through
        // onMoreClick.
        if (j < 3) {
          goodsItems.add(item.getGoods().get(j));
        }
      }
    }

    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        // Header rows take all three columns so that each category starts on a new line; every
        // other row takes one cell.
        return headerPositions.contains(position) ? 3 : 1;
      }
    });
    // Each load builds a new layout manager and adapter instead of updating the existing ones.
    recyclerView.setLayoutManager(gridLayoutManager);
    adapter = new MallGoodsAdapter(this, goodsItems, headerPositions, goodsClickListener);
    recyclerView.setAdapter(adapter);
  }

  @Override public void showPointGoods(List<GoodsItem> list) {

  }

  @Override public void showGoodsList(List<GoodsItem> list) {

  }

  @Override public void showShippingInfo(ShippingInfo shippingInfo) {

  }

  @Override public void showProductLog(List<ProductLogItem> list) {

  }

  @Override public void showProductLogMore(List<ProductLogItem> list) {

  }

  @Override public void onExchangeSuccess(GoodsItem goodsItem) {
    // The label shows signPointInfo as it stands; this method does not subtract the price itself.
    getTextView(R.id.mall_user_point).setText(signPointInfo.getUserPoint() + "");

    // Only goods with a dubbing id are marked as bought in place, at the row saved by onBuyClick.
    if (!TextUtils.isEmpty(goodsItem.getDubbingId())) {
      GoodsItem item = adapter.getItem(selectedPosition);
      item.setDubbinghasBuy(true);
      adapter.set(selectedPosition, item);
    }
    onApplySuccess();

    showError("兑换成功");
  }

  @Override protected int getLayoutResId() {
    return R.layout.mall_activity;
  }

  @Override protected void initViews() {
    signPointInfo = (SignPointInfo) getIntent().getSerializableExtra("item");

    setTitle2("积分商城");
    presenter = new ExchangePresenter(UserCache.getUid(), signPointInfo, this);
    recyclerView = getRecyclerView(R.id.recyclerview);
    recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
    showEmptyView((ViewGroup) recyclerView, (ViewGroup) null);

    // Clicks are handled by this activity's onClick, which opens the exchange log.
    getButton(R.id.mall_exchange_log_btn).setOnClickListener(this);
    pullDownListView = (PullDownListView) findViewById(R.id.pull_down_view);
    // A pull reruns initData after 500 ms, which refreshes the point label and reloads the list;
    // showMallList then stops the spinner.
    pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            MallActivity.this.initData();
          }
        }, 500);
      }
    });
  }

  @Override protected void initData() {

    // The guard keeps the label untouched when no SignPointInfo was passed in, but the mall list
    // is still requested.
    if (signPointInfo != null) {
      getTextView(R.id.mall_user_point).setText(signPointInfo.getUserPoint() + "");
    }
    presenter.loadMallItems();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Result code 100 is set by MallGoodsActivity after a successful exchange.
    switch (resultCode) {
      case 100:
        // The returned SignPointInfo replaces the local one before the reload, so the updated
        // total is shown. Any other result code, including a cancel, is ignored.
        signPointInfo = (SignPointInfo) data.getSerializableExtra("item");
        initData();
        onApplySuccess();
        break;
    }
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

  /**
   * Only the point-rules item is handled here; the call still goes to super so other items keep
   * their default handling.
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
