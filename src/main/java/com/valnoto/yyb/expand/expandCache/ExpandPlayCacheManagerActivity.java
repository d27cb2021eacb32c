package com.valnoto.yyb.expand.expandCache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.expand.expandCache.model.ExpandCachePresenter;
import com.valnoto.yyb.expand.expandCache.model.ExpandCacheView;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Offline videos: without a directory the cached directories (and a row for running downloads),
 * with one the cached files of that directory. Edit mode selects rows for deletion; a deletion
 * answers RESULT_OK to the caller.
 */
public class ExpandPlayCacheManagerActivity extends BaseActivity<ExpandCachePresenter> implements ExpandCacheView {
    private ExpandDirectoryItem directoryItem;
    private MyRecyclerView recyclerView;
    private ExpandCacheAdapter adapter;
    private List<VideoCacheInfo> infos = new ArrayList<>();
    private boolean editMode = false;

    public static Intent newIntent(Context context, ExpandDirectoryItem directoryItem) {
        Intent intent = new Intent(context, ExpandPlayCacheManagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", directoryItem);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.expand_play_cache_manager_activity;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        directoryItem = getIntent().getParcelableExtra("item");
        setTitle2(directoryItem == null ? "离线缓存" : directoryItem.getName());
        presenter = new ExpandCachePresenter(this, directoryItem, this);
        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        showEmptyView(recyclerView, null, "暂无缓存");
        getTextView(R.id.sd_size).setText(FileUtils.getSdCardSize(this));
        getButton(R.id.expand_cache_edit).setOnClickListener(this);
        getButton(R.id.expand_cache_delete).setOnClickListener(this);
        getButton(R.id.expand_cache_delete).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        if (directoryItem == null) {
            presenter.loadDirectoryGroups();
        } else {
            presenter.loadDirectoryFiles(directoryItem.getId());
        }
    }

    @Override
    public void showDirectoryGroups(List<VideoCacheInfo> groups) {
        // Row 0 shows the running downloads while there are any; it gets a row of its own.
        if (DownloadManager.getInstance().getTasks().size() > 0) {
            groups.add(0, new VideoCacheInfo());
        }
        showInfos(groups, true);
    }

    @Override
    public void showDirectoryFiles(List<VideoCacheInfo> files) {
        showInfos(files, false);
    }

    private void showInfos(List<VideoCacheInfo> list, final boolean groupMode) {
        infos = list;
        adapter = new ExpandCacheAdapter(this, infos, groupMode);
        adapter.setEditMode(editMode);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (editMode) {
                    adapter.toggleSelection(position);
                } else if (adapter.getItemViewType(position) != 0) {
                    VideoCacheInfo info = adapter.getItem(position);
                    if (groupMode) {
                        ExpandDirectoryItem item = new ExpandDirectoryItem();
                        item.setId(info.getDirId());
                        item.setName(info.getDirName());
                        item.setSubName(info.getDirRemark());
                        item.setBgkImg(info.getDirThumbnail());
                        startActivityForResult(newIntent(ExpandPlayCacheManagerActivity.this, item), 100);
                    } else {
                        startActivity(VideoPlayActivity.createIntent(ExpandPlayCacheManagerActivity.this, info.getName(), info.getPath()));
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.expand_cache_edit:
                editMode = !editMode;
                getButton(R.id.expand_cache_edit).setText(editMode ? "完成" : "编辑");
                getButton(R.id.expand_cache_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
                if (adapter != null) {
                    adapter.getSelectedPositions().clear();
                    adapter.setEditMode(editMode);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.expand_cache_delete:
                if (adapter == null || adapter.getSelectedPositions().isEmpty()) {
                    return;
                }
                List<VideoCacheInfo> selected = new ArrayList<>();
                for (Integer position : adapter.getSelectedPositions()) {
                    selected.add(infos.get(position));
                }
                showLoading();
                if (directoryItem == null) {
                    presenter.deleteDirectories(selected);
                } else {
                    presenter.deleteCacheFiles(selected);
                }
                break;
        }
    }

    @Override
    public void onDeleteFinished() {
        hideLoading();
        setResult(RESULT_OK);
        getTextView(R.id.sd_size).setText(FileUtils.getSdCardSize(this));
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            initData();
        }
    }

    @Override
    public void showPlayItems(List<ExpandVideoItem> items) {
    }

    @Override
    public void showUnfinishedTasks(List<VideoCacheInfo> tasks) {
    }
}
