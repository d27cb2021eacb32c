package com.valnoto.yyb.dubbing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPictureItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPresenter;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserAudioItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinView;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.util.List;

/**
 * A downloaded picture book: its cover, the users who dubbed it (ranking, search, like, comments,
 * share) and the ways into the pages: hear the original audio, dub it yourself, or hear a user.
 */
public class DubbingdActivity extends BaseActivity<KanTuPeiYinPresenter> implements KanTuPeiYinView, DubbingListAdapter.DubbingActionListener {
    private KanTuPeiYinListItem listItem;
    private PullDownListView pullDownView;
    private MyRecyclerView recyclerView;
    private DubbingListAdapter adapter;
    private String searchQuery = "";
    private KanTuPeiYinUserItem selectedItem;
    private boolean readMode, isSysAudio;
    private int likePosition = -1;

    public static Intent createIntent(Context context, KanTuPeiYinListItem item) {
        Intent intent = new Intent(context, DubbingdActivity.class);
        intent.putExtra("listItem", item);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dubbingd;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        listItem = getIntent().getParcelableExtra("listItem");
        setTitle2(listItem.getName());
        presenter = new KanTuPeiYinPresenter(UserCache.getUid(), this);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        pullDownView = (PullDownListView) findCachedView(R.id.pull_down_view);
        pullDownView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh(listItem.getId(), searchQuery);
            }
        });
        pullDownView.setOnLoadListener(new PullDownListView.OnLoadListener() {
            @Override
            public void onLoad() {
                presenter.loadNextPage(listItem.getId(), searchQuery);
            }
        });
        getButton(R.id.dubbing_sys_audio).setVisibility(listItem.isShowSysAudio() ? View.VISIBLE : View.GONE);
        getButton(R.id.dubbing_sys_audio).setOnClickListener(this);
        getButton(R.id.dubbing_start).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showLoading();
        presenter.refresh(listItem.getId(), searchQuery);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dubbing_sys_audio:
                openPictures(false, true, null);
                break;
            case R.id.dubbing_start:
                openPictures(false, false, null);
                break;
        }
    }

    /**
     * The pages are fetched first; showPictureList then opens them in the chosen mode.
     */
    private void openPictures(boolean readMode, boolean isSysAudio, KanTuPeiYinUserItem userItem) {
        this.readMode = readMode;
        this.isSysAudio = isSysAudio;
        this.selectedItem = userItem;
        presenter.getPictureList(listItem.getId());
    }

    @Override
    public void showPictureList(boolean isShowSysAudio, List<KanTuPeiYinPictureItem> list) {
        startActivityForResult(DubbingDetailsActivity.newIntent(this, readMode, isSysAudio, listItem, list, selectedItem), 0);
    }

    @Override
    public void showUserList(KanTuPeiYinUserItem self, int total, List<KanTuPeiYinUserItem> list) {
        pullDownView.setRefreshing(false);
        pullDownView.setLoading(false);
        adapter = new DubbingListAdapter(this, listItem, list, self, total, this, searchQuery);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void appendUserList(List<KanTuPeiYinUserItem> list) {
        pullDownView.setLoading(false);
        for (KanTuPeiYinUserItem item : list) {
            adapter.addItem(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeClick(int position) {
        KanTuPeiYinUserItem item = adapter.getItem(position);
        if (!item.isLike()) {
            likePosition = position;
            presenter.likeResource(item.getUserId(), listItem.getId());
        }
    }

    /**
     * A like went through: the row counts it and the like earns points.
     */
    @Override
    public void showSubmitSuccess() {
        if (likePosition >= 0) {
            KanTuPeiYinUserItem item = adapter.getItem(likePosition);
            item.setLike(true);
            item.setLikesTimes(item.getLikesTimes() + 1);
            adapter.updateItem(likePosition, item);
            adapter.notifyItemChanged(likePosition);
            likePosition = -1;
            loadPointRule(PointRuleEnum.eLike);
        }
    }

    @Override
    public void onEvaluateClick(int position) {
        startActivityForResult(DubbingCommentsActivity.newIntent(this, listItem, adapter.getItem(position), position), 0);
    }

    @Override
    public void onShowDetail(int position) {
        onEvaluateClick(position);
    }

    @Override
    public void onItemClick(int position) {
        KanTuPeiYinUserItem item = adapter.getItem(position);
        if (item != null) {
            openPictures(true, false, item);
        }
    }

    @Override
    public void onShareClick() {
        ShareDialog shareDialog = ShareDialog.newInstance(listItem.getName(), listItem.getRemarks(), "http://share.example/dubbing.html?id=" + listItem.getId() + "&userId=" + UserCache.getUid(), listItem.getCoverImage());
        shareDialog.showFragment(this, shareDialog);
    }

    @Override
    public void onSearch(String searchQuery) {
        this.searchQuery = searchQuery;
        showLoading();
        presenter.refresh(listItem.getId(), searchQuery);
    }

    /**
     * Back from the pages or the comments: the ranking may have changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.refresh(listItem.getId(), searchQuery);
    }

    @Override
    public void onApplySuccess() {
    }

    @Override
    public void onUploadSuccess(int i, String str, String str2) {
    }

    @Override
    public void showDeleteError(int i) {
    }

    @Override
    public void showDeleteSuccess(int i) {
    }

    @Override
    public void showUserAudioList(boolean z, List<KanTuPeiYinUserAudioItem> list) {
    }
}
