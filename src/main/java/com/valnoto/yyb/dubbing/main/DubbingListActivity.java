/*
 * Shows a three-column grid of picture-book dubbing items and moves each one through paying,
 * downloading, unzipping and opening. The presenter loads the list and calls back onListLoaded,
 * which builds a fresh adapter with click and long-click handlers. A click either opens
 * PayActivity, opens DubbingdActivity for a cached item, or starts, pauses or resets a
 * FileDownloader task. The shared downloadListener finds its row through the task tag, which holds
 * the adapter position, and updates that item's status and progress. A broadcast and
 * pull-to-refresh both pause downloads before reloading, because the reload replaces the adapter
 * those positions index into.
 */
package com.valnoto.yyb.dubbing.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.tencent.open.utils.Global;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.DubbingEmailDialog;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.dubbing.main.model.DubbingListAdapter;
import com.valnoto.yyb.dubbing.main.model.DubbingListPresenter;
import com.valnoto.yyb.dubbing.main.model.DubbingListView;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.news.NewsActivity;
import com.valnoto.yyb.news.NewsListItem;
import com.valnoto.yyb.pay.PayActivity;

import java.io.IOException;
import java.util.List;

public class DubbingListActivity extends BaseActivity<DubbingListPresenter> implements DubbingListView {
    private PullDownListView refreshLayout;
    private MyRecyclerView recyclerView;
    private DubbingListAdapter adapter;
    private final int pageIndex = 0;
    /**
     * Position of the last clicked row; stays -1 until a click, so a finished download opens the
     * player only if it was the row the user last tapped.
     */
    private int selectedPosition = -1;
    private BroadcastReceiver downloadReceiver;

    public static Intent newIntent(Context context) {
        return new Intent(context, DubbingListActivity.class);
    }

    /**
     * Builds the download but does not start it here; the task goes to
     * CommonUtils.showNotWifiDialog. The zip goes to presenter.zipFilePath plus the item id, the
     * same path that completed() unzips and the error branch clears.
     */
    private void startDownload(final int position) {
        final KanTuPeiYinListItem item = adapter.getItem(position);
        final String targetFilePath = presenter.zipFilePath + item.getId();
        BaseDownloadTask task = FileDownloader.getImpl().create(item.getFilePath());
        // Asking for identity encoding keeps the body unencoded, so totalBytes matches the file
        // and the progress percentage stays meaningful. The progress callback count is capped at
        // 50, and the tag stores the adapter position that every listener callback casts back to
        // int.
        task.setListener(downloadListener)
                .addHeader("Accept-Encoding", "identity")
                .setPath(targetFilePath)
                .setCallbackProgressTimes(50)
                .setTag(position);

        CommonUtils.showNotWifiDialog(this, task);
    }

    /**
     * Removes the unzipped folder and the stored update record keyed by the remote file path. It
     * then resets sqlId to -1 and the update flag, so the row shows as not downloaded and the next
     * click downloads again.
     */
    private void deleteCache(int position) {
        KanTuPeiYinListItem item = adapter.getItem(position);
        FileUtils.deleteFile(item.getSaveFilePath());
        item.setSaveFilePath("");
        presenter.removeUpdateInfo(item.getFilePath());
        item.setSqlId(-1);
        item.setNeedUpdate(false);
        adapter.set(position, item);
    }

    /**
     * Every reload goes through the presenter, which answers asynchronously through onListLoaded.
     */
    private void onApplySuccess() {
        presenter.loadDubbingList();
    }

    @Override
    public void onListLoaded(List<KanTuPeiYinListItem> list) {
        // A new adapter is built on each load, so download state kept on old items and rows is
        // dropped; the click handlers read through the adapter field, so they always use the
        // latest list.
        adapter = new DubbingListAdapter(this, list);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                selectedPosition = position;
                final KanTuPeiYinListItem item = adapter.getItem(position);
                // Items that are neither bought nor free go to payment. The position extra comes
                // back in onActivityResult so that row can be marked bought.
                if (!item.isBuy() && !item.isFree()) {
                    Intent intent = PayActivity.createIntent(DubbingListActivity.this, 1, item.getId(), item.getName(), item.getPayMoney() + "", "5.0", item.getCoverImage());
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 0);
                } else if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                    if (item.isNeedUpdate()) {
                        new AlertDialog.Builder(DubbingListActivity.this).setTitle("提示")
                                .setMessage("当前内容有更新，是否更新？").setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Updating clears the cached copy first, so the row falls back to
                                // the download flow before the new task starts.
                                deleteCache(position);
                                startDownload(position);

                            }
                        }).setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = DubbingdActivity.createIntent(DubbingListActivity.this, item);
                                startActivity(intent);
                            }
                        }).show();
                    } else {
                        Intent intent = DubbingdActivity.createIntent(DubbingListActivity.this, item);
                        startActivity(intent);
                    }
                } else {
                    // Without a local copy the click acts on the current download state: an error
                    // is cleared so the next click restarts, an active download is paused, and any
                    // other state (none, paused, completed) starts a download.
                    switch (item.getDownLoadStatus()) {
                        case FileDownloadStatus.error:
                            // download failed: reset the item
                            FileDownloader.getImpl().clear(item.getDownLoadId(), presenter.zipFilePath + item.getId());
                            item.setSaveFilePath("");
                            item.setDownLoadStatus(0);
                            adapter.set(position, item);
                            break;
                        case FileDownloadStatus.pending:
                        case FileDownloadStatus.progress:
                        case FileDownloadStatus.started:
                            // download in progress
                            FileDownloader.getImpl().pause(item.getDownLoadId());
                            break;
                        default:
                            // 开始下载
                            startDownload(position);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, final int position) {
                final KanTuPeiYinListItem item = adapter.getItem(position);
                // Offers cache deletion only for items the user may open and that have a local
                // copy; other rows ignore long clicks.
                if ((item.isBuy() || item.isFree()) && !TextUtils.isEmpty(item.getSaveFilePath())) {
                    new AlertDialog.Builder(DubbingListActivity.this).setTitle("删除缓存")
                            .setMessage("是否删除缓存？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCache(position);
                        }
                    }).setNegativeButton("取消", null).show();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Stops the pull-to-refresh spinner started by the user; initData's loading state is
        // handled by the base class.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dubbing_list;
    }

    @Override
    protected void initViews() {
        setTitle2("绘本阅读");
        // The presenter is created here rather than in initData because onApplySuccess in initData
        // already calls into it.
        presenter = new DubbingListPresenter(Global.getContext(), this, UserCache.getUid());
        IntentFilter filter = new IntentFilter("com.valnoto.yyb.dubbing.list");
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On this broadcast every task bound to downloadListener is paused before the list
                // reloads, so no callback updates a row by a position from the old adapter.
                if ("com.valnoto.yyb.dubbing.list".equals(intent.getAction())) {
                    FileDownloader.getImpl().pause(downloadListener);
                    onApplySuccess();
                }
            }
        };
        registerReceiver(downloadReceiver, filter);
        refreshLayout = (PullDownListView) findCachedView(R.id.pull_down_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is delayed by 500 ms and skipped if the activity is finishing; all
                // downloads are paused first for the same position reason as the broadcast.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            FileDownloader.getImpl().pauseAll();
                            onApplySuccess();
                        }
                    }
                }, 500);
            }
        });
        recyclerView = getRecyclerView(R.id.recyclerview);
        // Turning off the item animator avoids change animations when adapter.set is called many
        // times during progress updates.
        recyclerView.setItemAnimator(null);
        showEmptyView(recyclerView, null, "暂无绘本", R.drawable.icon_no_data, null);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0, R.drawable.bookshelf_bg, com.valnoto.yyb.CommonUtils.dipToPx(this, 10), 0));
    }

    @Override
    protected void initData() {
        showLoading();
        onApplySuccess();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2003 is handled: it marks the returned row as bought without reloading,
        // so the next click skips payment. A missing extra defaults to -1 and is ignored.
        switch (resultCode) {
            case 2003:
                if (data != null) {
                    int position = data.getIntExtra("position", -1);
                    if (position >= 0) {
                        KanTuPeiYinListItem item = adapter.getItem(position);
                        item.setBuy(true);
                        adapter.set(position, item);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_dubbing, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked against null because the receiver is created in initViews, which may not have
        // run.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_dubbing_signup:
                DubbingEmailDialog.show(this);
                break;
            case R.id.menu_item_dubbing_instructions:
                // Opens a fixed news article for the instructions entry, with sharing turned off.
                NewsListItem instructionsItem = new NewsListItem();
                // 详情ID
                instructionsItem.setId("8b7b1cb4ea8440179f9340b1b40a5db2");
                instructionsItem.setTitle("参赛流程");
                instructionsItem.setIs_share(false);
                startActivity(NewsActivity.newIntent(this, instructionsItem, 1));
                break;
        }

        // Both handled items still fall through to the superclass, so its own handling (such as
        // the home button) runs as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by every download started here; each callback maps the task back to its row through
     * the position stored as the tag.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void blockComplete(BaseDownloadTask task) {
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Pending runs before any progress and records the library task id on the item; the
            // click handler needs that id later to pause or clear this download.
            int position = (int) task.getTag();
            KanTuPeiYinListItem item = adapter.getItem(position);
            item.setDownLoadProgress(0);
            item.setDownLoadId(task.getId());
            item.setDownLoadStatus(FileDownloadStatus.pending);
            adapter.set(position, item);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!isFinishing()) {
                int position = (int) task.getTag();
                // Registers the row with the adapter as actively downloading; paused, completed
                // and error remove it again.
                adapter.addProgressPosition(position);
                KanTuPeiYinListItem item = adapter.getItem(position);
                item.setDownLoadStatus(FileDownloadStatus.progress);
                // Percent as an int, truncated. For example 512 of 2048 bytes gives 0.25 * 100 =
                // 25.
                item.setDownLoadProgress((int) (soFarBytes / (double) totalBytes * 100));
                adapter.set(position, item);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!isFinishing()) {
                int position = (int) task.getTag();
                adapter.removeProgressPosition(position);
                KanTuPeiYinListItem item = adapter.getItem(position);
                item.setDownLoadStatus(FileDownloadStatus.paused);
                adapter.set(position, item);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (!isFinishing()) {
                int position = (int) task.getTag();
                adapter.removeProgressPosition(position);
                KanTuPeiYinListItem item = adapter.getItem(position);
                // The zip sits at the same path startDownload set; it is unpacked into a folder
                // built from the item id, and then the zip is deleted.
                final String targetFilePath = presenter.zipFilePath + item.getId();
                String saveFilePath = DownLoadFileDefine.buildFilePath("",
                        DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, item.getId());
                // Status is set to completed before unzipping. An IOException overwrites it with
                // error and clears the save path, so a click clears the record and the next click
                // downloads again.
                item.setDownLoadStatus(FileDownloadStatus.completed);
                try {
                    ZipUtils.unzip(targetFilePath, saveFilePath);
                    FileUtils.deleteFile(targetFilePath);
                    FileUtils.processFilesWithSuffix(saveFilePath, ".jpg");
                    FileUtils.processFilesWithSuffix(saveFilePath, ".mp3");
                    item.setSaveFilePath(saveFilePath);
                    // Records the remote path and update time through the presenter and keeps the
                    // returned id on the item; deleteCache later removes the same record by file
                    // path.
                    item.setSqlId(presenter.saveUpdateInfo(item.getFilePath(), item.getUpdateTime()).id);
                    // Opens the player only when this row is still the one last clicked, so
                    // finishing a background download does not interrupt the user.
                    if (selectedPosition == position) {
                        Intent intent = DubbingdActivity.createIntent(DubbingListActivity.this, item);
                        startActivity(intent);
                    }
                } catch (IOException e) {
                    FileUtils.deleteFile(targetFilePath);
                    item.setSaveFilePath("");
                    item.setMsg("解压失败");
                    item.setDownLoadStatus(FileDownloadStatus.error);
                }
                adapter.set(position, item);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (!isFinishing()) {
                int position = (int) task.getTag();
                adapter.removeProgressPosition(position);
                KanTuPeiYinListItem item = adapter.getItem(position);
                item.setDownLoadStatus(FileDownloadStatus.error);
                // Keeps the failed status, so the next click on this row clears the task and its
                // partial file.
                item.setMsg("下载失败");
                adapter.set(position, item);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int soFarBytes, int totalBytes) {

        }
    };
}
