package com.valnoto.yyb.dubbing;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.peiyin.KanTuPeiYinEvaluateAddActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinEvaluateListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinEvaluateModel;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comments on one user's dubbing of a picture book, page by page as the list scrolls to its end,
 * and the way to add one's own.
 */
public class DubbingCommentsActivity extends BaseActivity {
    private KanTuPeiYinListItem listItem;
    private KanTuPeiYinUserItem userItem;
    private ListView listView;
    private EvaluateListAdapter adapter;
    private KanTuPeiYinEvaluateModel evaluateModel;
    private int pageIndex = 1;
    private boolean loading;

    public static Intent newIntent(Context context, KanTuPeiYinListItem listItem, KanTuPeiYinUserItem userItem, int position) {
        Intent intent = new Intent(context, DubbingCommentsActivity.class);
        intent.putExtra("listItem", listItem);
        intent.putExtra("userItem", userItem);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dubbing_comments;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        setTitle2("评论");
        listItem = getIntent().getParcelableExtra("listItem");
        userItem = (KanTuPeiYinUserItem) getIntent().getSerializableExtra("userItem");
        evaluateModel = new KanTuPeiYinEvaluateModel(this);
        listView = (ListView) findCachedView(R.id.dubbing_comments_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loading && adapter != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && pageIndex < evaluateModel.pageCount) {
                    pageIndex++;
                    loadPage();
                }
            }
        });
        getButton(R.id.dubbing_comments_add).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        pageIndex = 1;
        showLoading();
        loadPage();
    }

    private void loadPage() {
        loading = true;
        RetrofitManager.getInstance().getApiService().getEvaluateList(UserCache.getUid(), userItem.getUserId(), listItem.getId(), evaluateModel.pageSize, pageIndex).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel callModel) throws JSONException {
                hideLoading();
                loading = false;
                java.util.List<KanTuPeiYinEvaluateListItem> items = evaluateModel.parseEvaluateList(callModel.obj == null ? null : callModel.obj.toString());
                if (pageIndex == 1 || adapter == null) {
                    adapter = new EvaluateListAdapter(DubbingCommentsActivity.this, listView, items);
                    listView.setAdapter(adapter);
                } else {
                    for (KanTuPeiYinEvaluateListItem item : items) {
                        adapter.addEvaluateItem(item);
                    }
                    adapter.notifyDataSetChanged();
                }
                getButton(R.id.dubbing_comments_add).setVisibility(evaluateModel.isEvaluated ? View.GONE : View.VISIBLE);
            }

            @Override
            public void showError(String error) {
                loading = false;
                if (pageIndex > 1) pageIndex--;
                DubbingCommentsActivity.this.showError(error);
                hideLoading();
            }

            @Override
            public void onBusinessError(BaseCallModel callModel) {
                loading = false;
                if (pageIndex > 1) pageIndex--;
                DubbingCommentsActivity.this.showError(callModel.msg);
                hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dubbing_comments_add) {
            Intent intent = new Intent(this, KanTuPeiYinEvaluateAddActivity.class);
            intent.putExtra("position", getIntent().getIntExtra("position", 0));
            intent.putExtra("listItem", listItem);
            intent.putExtra("userItem", userItem);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * A comment was added: the list reloads and the caller is told.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && "0".equals(data.getStringExtra("type"))) {
            setResult(0, getIntent());
            initData();
        }
    }
}
