/*
 * Shows a fixed list of cumulative sign-in milestones in a pull-down container. initViews sets up
 * the recycler view and the refresh listener. initData relies on rv already being set by
 * initViews: it builds thirteen rows locally and hands them to a new AccumulateSignAdapter.
 * Pulling to refresh reloads nothing and only clears the spinner after one second.
 */
package com.valnoto.yyb.point;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;

import java.util.ArrayList;
import java.util.List;

public class AccumulateSignActivity extends BaseActivity {
  AccumulateSignAdapter adapter;
  MyRecyclerView rv;
  PullDownListView pullDownListView;

  public static Intent newIntent(Context context) {
    return new Intent(context, AccumulateSignActivity.class);
  }

  @Override protected int getLayoutResId() {
    return R.layout.accumulate_sign_activity;
  }

  @Override protected void initViews() {
    setTitle2("累计签到");
    rv = getRecyclerView(R.id.recyclerview);
    rv.setLayoutManager(new MyLinearLayoutManager(this));
    rv.addItemDecoration(new DividerItemDecoration(this, 0));
    pullDownListView = (PullDownListView) findCachedView(R.id.pull_down_view);
    // No load-more listener is set, so the list never asks for another page.
    pullDownListView.setOnLoadListener(null);
    pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        pullDownListView.postDelayed(new Runnable() {
          @Override public void run() {
            pullDownListView.setRefreshing(false);
          }
        }, 1000);
      }
    });
  }

  @Override protected void initData() {
    List<String[]> data = new ArrayList<>();
    // Row i pairs a day count of 100 + 100i with a reward of 200 + 200i. For example, i = 0 gives
    // 100 days and 200 points, and i = 12 gives 1300 days and 2600 points.
    for (int i = 0; i < 13; i++) {
      data.add(new String[] { "累计签到" + (100 + i * 100) + "天", "奖励" + (200 + i * 200) + "积分" });
    }
    adapter = new AccumulateSignAdapter(this, data);
    rv.setAdapter(adapter);
  }
}
