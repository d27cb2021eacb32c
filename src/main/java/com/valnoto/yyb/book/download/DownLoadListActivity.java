/*
 * Lists the downloadable items of one book module and lets the user download, delete or open each
 * one. A single FileDownloadListener drives every file download and keeps the rows in step with
 * it. The book and module arrive through the extras built by createIntent, and initData builds a
 * DownLoadPresenter. The DownloadView callbacks showListenList and showKanTuPeiYinList each
 * install one of two adapters, and every row handler acts on whichever adapter is set. Taps go
 * through onUpdateResult to presenter.downloadItem with the row position, and the listener reads
 * that position back from each task's tag to update the matching row. When a download finishes,
 * zip archives are unpacked and the module's content screen opens if that row is still the last
 * one tapped; a successful purchase through PayActivity reloads the whole list.
 */
package com.valnoto.yyb.book.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.clickread.ClickReadActivity;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.DownLoadPresenter;
import com.valnoto.yyb.book.download.model.DownLoadPubItem;
import com.valnoto.yyb.book.download.model.DownloadView;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;
import com.valnoto.yyb.book.listentext.ListenTextActivity;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.pay.PayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadListActivity extends BaseActivity<DownLoadPresenter> implements DownloadView {

    /**
     * Packs the book, the module and the homework flag under the same keys that initViews reads
     * back, so a key renamed here must be renamed there too.
     */
    public static Intent createIntent(Context context, BookInfoItem bookInfoItem, BookModelItem bookModelItem, boolean isHomework) {
        Intent intent = new Intent(context, DownLoadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHomework", isHomework);
        bundle.putSerializable("bookItem", bookInfoItem);
        bundle.putSerializable("bookModelItem", bookModelItem);
        intent.putExtras(bundle);
        return intent;
    }

    private MyRecyclerView recyclerView;

    private BookInfoItem bookInfo;
    private BookModelItem bookModelItem;
    /**
     * Row position of the last item the user asked to download or open, with -1 meaning none.
     * Content opens after a download only when the finished task's position equals it, and a
     * failed unzip resets it to -1 so nothing opens.
     */
    private int pendingPosition = -1;

    /**
     * Each adapter is null until its show method runs. Every row handler below checks both fields
     * and acts on whichever is set, using DownLoadItem rows for this adapter and
     * KanTuPeiYinListItem rows for the other.
     */
    private DownLoadAdapter downLoadAdapter;
    private KanTuPeiYinAdapter kanTuPeiYinAdapter;

    /**
     * Kept from onCreateOptionsMenu so that initData and onApplySuccess can later show or hide its
     * first item.
     */
    private Menu menu;

    private boolean isHomework = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_recycler_view;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Extras are read with the keys written by createIntent, and isHomework falls back to
        // false when absent.
        bookInfo = (BookInfoItem) intent.getSerializableExtra("bookItem");
        bookModelItem = (BookModelItem) intent.getSerializableExtra("bookModelItem");
        isHomework = intent.getBooleanExtra("isHomework", false);

        // bookModelItem must be present in the extras, since its name becomes the title and its id
        // later chooses the content screen.
        setTitle2(bookModelItem.getName());

        recyclerView = getRecyclerView(R.id.recyclerview);
        showEmptyView(recyclerView, null, "即将上线");
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        // With no item animator, the frequent set() calls from the progress callback redraw rows
        // in place instead of running a change animation each time.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
    }

    @Override
    protected void initData() {
        // Each call builds a new presenter that replaces the previous one, including the reload
        // after a purchase.
        presenter = new DownLoadPresenter(this, UserCache.getUid(), bookInfo, bookModelItem.getId(), this);
        // menu is the instance stored by onCreateOptionsMenu, so this depends on the options menu
        // existing by the time initData runs; onApplySuccess hides the same item again.
        if (presenter.isFinished()) {
            menu.getItem(0).setVisible(true);
        }
        presenter.loadDownloadList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code; 2001 is also the request code that
        // showLoading2 uses for PayActivity.
        switch (resultCode) {
            case 2001:
                if (data != null) {
                    // Passes success back to the caller and marks the book bought locally. It then
                    // reruns initData so that a fresh presenter reloads the list with the new
                    // purchase state.
                    setResult(2001, getIntent().putExtra("success", true));
                    bookInfo.setBuy(true);
                    initData();
                }

                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        this.menu = menu;
        return true;
    }

    /**
     * Shared by both adapters and by the confirm dialogs below, and every method acts on the row
     * at the given position in whichever adapter is set.
     */
    private DownLoadAdapter.OnItemActionListener itemActionListener = new DownLoadAdapter.OnItemActionListener() {
        @Override
        public void onDownloadClick(int position) {
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                // A non-empty save path means the item is on disk, so the same click deletes it.
                // An empty path means the item still has to be fetched.
                if (!TextUtils.isEmpty(downLoadItem.getSaveFilePath())) {
                    //下载完成，需要删除
                    if (FileUtils.deleteFile(downLoadItem.getSaveFilePath())) {
                        // The row is reset (status 0, sqlId -1, no pending update) only after the
                        // file is really gone; a failed delete leaves the row unchanged.
                        downLoadItem.setSaveFilePath("");
                        downLoadItem.setDownLoadStatus(0);
                        downLoadItem.setSqlId(-1);
                        downLoadItem.setNeedUpdate(false);
                        downLoadAdapter.set(position, downLoadItem);
                    }
                } else {
                    //未下载，或下载失败，或暂停下载
                    switch (downLoadItem.getDownLoadStatus()) {
                        // After a warn or error, the task record and its partial file are cleared
                        // and the row is reset to status 0. The next tap then falls to the default
                        // branch and starts over rather than resuming.
                        case FileDownloadStatus.warn:
                        case FileDownloadStatus.error:
                            // The path is built the same way completed() builds it: the zip folder
                            // or the plain folder, followed by the item id and its suffix, so id
                            // "42" with suffix ".mp3" gives that folder plus "42.mp3".
                            String targetPath = presenter.isZipMode()
                                    ? presenter.getZipSavePath() + downLoadItem.getId() + downLoadItem.getSuffix()
                                    : presenter.getSavePath() + downLoadItem.getId() + downLoadItem.getSuffix();
                            // Uses the task id stored on the row by pending(); the downloader
                            // drops its record for that id together with the temporary file at the
                            // path.
                            FileDownloader.getImpl().clear(downLoadItem.getDownLoadId(), targetPath);
                            downLoadItem.setSaveFilePath("");
                            downLoadItem.setDownLoadStatus(0);
                            downLoadAdapter.set(position, downLoadItem);
                            break;
                        default:
                            //开始下载
                            onUpdateResult(-1, position);
                            break;
                    }
                }
            }
            // Mirrors the branch above for KanTuPeiYinListItem rows, with the same delete, reset
            // and restart rules.
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                if (!TextUtils.isEmpty(kanTuPeiYinListItem.getSaveFilePath())) {
                    //下载完成，需要删除
                    if (FileUtils.deleteFile(kanTuPeiYinListItem.getSaveFilePath())) {
                        kanTuPeiYinListItem.setSaveFilePath("");
                        kanTuPeiYinListItem.setDownLoadStatus(0);
                        kanTuPeiYinListItem.setSqlId(-1);
                        kanTuPeiYinListItem.setNeedUpdate(false);
                        kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
                        // After a delete, a broadcast with the dubbing list action goes out so
                        // receivers can refresh; completed() sends the same action after a
                        // successful unzip.
                        Intent intent = new Intent();
                        intent.setAction("com.valnoto.yyb.dubbing.list");
                        sendBroadcast(intent);
                    }
                } else {
                    //未下载，或下载失败，或暂停下载
                    switch (kanTuPeiYinListItem.getDownLoadStatus()) {
                        case FileDownloadStatus.warn:
                        case FileDownloadStatus.error:
                            String targetPath = presenter.isZipMode()
                                    ? presenter.getZipSavePath() + kanTuPeiYinListItem.getId() + kanTuPeiYinListItem.getSuffix()
                                    : presenter.getSavePath() + kanTuPeiYinListItem.getId() + kanTuPeiYinListItem.getSuffix();
                            FileDownloader.getImpl().clear(kanTuPeiYinListItem.getDownLoadId(), targetPath);
                            kanTuPeiYinListItem.setSaveFilePath("");
                            kanTuPeiYinListItem.setDownLoadStatus(0);
                            kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
                            break;
                        default:
                            //开始下载
                            onUpdateResult(-1, position);
                            break;
                    }
                }
            }
        }

        @Override
        public void onSendEmailClick(int position) {
            // Hands the row to presenter.startDownloadTask with group position -1, because the
            // list has no groups. The id passed is getId() for list rows but getDubbingId() for
            // dubbing rows.
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                presenter.startDownloadTask(-1, position, downLoadItem.getId());
            }
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                presenter.startDownloadTask(-1, position, kanTuPeiYinListItem.getDubbingId());
            }
        }
    };

    @Override
    public void showUnitList(List<UnitDownloadListItem> unitItemList) {

    }

    @Override
    public void showListenList(List<DownLoadItem> items) {
        // A null list becomes an empty one, so an adapter is still built and installed.
        if (items == null)
            items = new ArrayList<>();
        // Each call builds and installs a new adapter, replacing any earlier one. The presenter's
        // ready flag is copied in once, when the adapter is built.
        downLoadAdapter = new DownLoadAdapter(this, items, itemActionListener);
        downLoadAdapter.setReady(presenter.isReady());
        downLoadAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every tap goes through onUpdateResult, which passes the row to
                // presenter.downloadItem.
                onUpdateResult(-1, position);
            }
        });
        downLoadAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // A long press only acts on items already on disk and does nothing for the rest.
                if (TextUtils.isEmpty(downLoadAdapter.getItem(position).getSaveFilePath()))
                    return;
                new AlertDialog.Builder(DownLoadListActivity.this).setTitle("确认操作")
                        .setMessage("是否确认删除？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The save path was non-empty when the dialog opened, so
                                // onDownloadClick takes its delete branch here.
                                itemActionListener.onDownloadClick(position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        }).show();
            }
        });
        recyclerView.setAdapter(downLoadAdapter);
    }

    @Override
    public void showKanTuPeiYinList(List<KanTuPeiYinListItem> items) {
        if (items == null)
            items = new ArrayList<>();
        // Same wiring as showListenList, for the dubbing rows.
        kanTuPeiYinAdapter = new KanTuPeiYinAdapter(this, items, itemActionListener);
        kanTuPeiYinAdapter.setReady(presenter.isReady());
        kanTuPeiYinAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onUpdateResult(-1, position);
            }
        });
        kanTuPeiYinAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                if (TextUtils.isEmpty(kanTuPeiYinAdapter.getItem(position).getSaveFilePath()))
                    return;
                new AlertDialog.Builder(DownLoadListActivity.this).setTitle("确认操作")
                        .setMessage("是否确认删除？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                itemActionListener.onDownloadClick(position);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }).show();
            }
        });
        recyclerView.setAdapter(kanTuPeiYinAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Starts the presenter's group download; the event is still passed on to super
            // afterwards.
            case R.id.menu_item_send_email:
                presenter.startGroupDownload();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUpdateResult(int groupPosition, final int position) {
        // Recorded before the download starts, so that a finished download can be matched against
        // the row the user last tapped; a later tap on another row overrides it.
        pendingPosition = position;
        if (downLoadAdapter != null) {
            // The listener reads task.getTag() back as an int row position, so the task started
            // from this call must carry the position as its tag.
            presenter.downloadItem(this, groupPosition, position, (DownLoadPubItem) downLoadAdapter.getItem(position), downloadListener);
        }
        if (kanTuPeiYinAdapter != null) {
            presenter.downloadItem(this, groupPosition, position, (DownLoadPubItem) kanTuPeiYinAdapter.getItem(position), downloadListener);
        }
    }

    @Override
    public void onDeleteResult(int groupPosition, final int position) {
        // Opens content only for the last tapped row, and only while the app is in the foreground.
        // For example, tapping row 2 and then row 5 sets pendingPosition to 5, so nothing opens
        // when row 2 completes.
        if (pendingPosition == position && !CommonUtils.isAppInBackground(this)) {
            boolean needUpdate = false;
            if (downLoadAdapter != null) {
                needUpdate = downLoadAdapter.getItem(position).isNeedUpdate();
            }
            if (kanTuPeiYinAdapter != null) {
                needUpdate = kanTuPeiYinAdapter.getItem(position).isNeedUpdate();
            }
            // When an update is pending, the user chooses. The update button sends the row through
            // onDownloadClick, which deletes the existing file and resets the row because the file
            // is on disk; the other button opens the existing copy.
            if (needUpdate) {
                new AlertDialog.Builder(this).setTitle("提示").setMessage("当前内容有更新，是否更新？").setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        itemActionListener.onDownloadClick(position);
                    }
                }).setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startContentActivity(position);
                    }
                }).show();
            } else {
                startContentActivity(position);
            }
        }
    }

    /**
     * Picks the content screen from the module id and hands it the row's saved path or item.
     */
    private void startContentActivity(int position) {
        String saveFilePath = "";
        String bookId = "";
        // downLoadItem stays null when the list holds dubbing rows; the "27" case reads
        // kanTuPeiYinListItem instead.
        DownLoadItem downLoadItem = null;
        if (downLoadAdapter != null) {
            downLoadItem = downLoadAdapter.getItem(position);
            saveFilePath = downLoadItem.getSaveFilePath();
            bookId = downLoadItem.getId();
        }
        KanTuPeiYinListItem kanTuPeiYinListItem = null;
        if (kanTuPeiYinAdapter != null) {
            kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);

        }
        // Module ids not listed here open nothing.
        switch (bookModelItem.getId()) {
            case "8":
                startActivity(ClickReadActivity.createIntent(this, bookInfo, bookId, downLoadItem.getName(), saveFilePath, downLoadItem.isHscreen()));
                break;
            case "13":
            case "29":
                startActivity(VideoPlayActivity.createIntent(this, downLoadItem.getName(), saveFilePath));
                break;
            case "25": {
                // The saved path is used as a folder prefix, with index.html appended directly, so
                // it has to end with a separator.
                startActivity(WebViewActivity.createIntent(this, downLoadItem.getName(), saveFilePath + "index.html", true, false, 0));
                break;
            }
            case "27":
                // Only this case passes the whole dubbing row rather than a path.
                startActivity(DubbingdActivity.createIntent(this, kanTuPeiYinListItem));
                break;
            case "32":
                startActivity(ListenTextActivity.createIntent(this, bookId, bookModelItem.getName(), downLoadItem.getName(), saveFilePath, bookInfo.getImage(), 0));
                break;
        }
    }

    @Override
    public void onDownloadResult(int groupPosition, final int position) {
        // Marks the row as sent and redraws it through set().
        if (downLoadAdapter != null) {
            DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
            downLoadItem.setSendEmail(true);
            downLoadAdapter.set(position, downLoadItem);
        }
        if (kanTuPeiYinAdapter != null) {
            KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
            kanTuPeiYinListItem.setSendEmail(true);
            kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
        }
    }

    /**
     * 监听下载进度
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {

        // Each callback casts task.getTag() to the row position set up by onUpdateResult, updates
        // that row in whichever adapter is set and redraws it through set(). All of them except
        // pending() return early once the activity is finishing.
        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (isFinishing())
                return;
            int position = (int) task.getTag();
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                // String.valueOf turns a null exception message into the text "null", so Log.e
                // always receives a string.
                Log.e(DownLoadListActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
                downLoadItem.setMsg("下载异常~");
                downLoadItem.setDownLoadStatus(FileDownloadStatus.error);
                downLoadAdapter.set(position, downLoadItem);
            }
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                Log.e(DownLoadListActivity.class.getSimpleName(), String.valueOf(e.getMessage()));
                kanTuPeiYinListItem.setMsg("下载异常~");
                kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.error);
                kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            int position = (int) task.getTag();
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                // Stores the downloader's task id on the row, because onDownloadClick needs it
                // later to clear a failed task.
                downLoadItem.setDownLoadId(task.getId());
                downLoadItem.setDownLoadStatus(FileDownloadStatus.pending);
                downLoadAdapter.set(position, downLoadItem);
            }
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                kanTuPeiYinListItem.setDownLoadId(task.getId());
                kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.pending);
                kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (isFinishing())
                return;
            int position = (int) task.getTag();
            // Fraction done as a double: 512 of 2048 bytes gives 0.25, shown as 25. With a total
            // of 0 bytes and some bytes received, the ratio is Infinity and the error branch runs.
            double progress = (double) soFarBytes / totalBytes;
            // A count past the total is treated as a broken download. The row is flagged as an
            // error and the task and its file are cleared, so a later retry starts from nothing.
            if (progress * 100 > 100) {
                if (downLoadAdapter != null) {
                    DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                    downLoadItem.setMsg("下载异常~");
                    downLoadItem.setDownLoadStatus(FileDownloadStatus.error);
                    downLoadAdapter.set(position, downLoadItem);
                }
                if (kanTuPeiYinAdapter != null) {
                    KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                    kanTuPeiYinListItem.setMsg("下载异常~");
                    kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.error);
                    kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
                }
                FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
            } else {
                if (downLoadAdapter != null) {
                    DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                    downLoadItem.setDownLoadStatus(FileDownloadStatus.progress);
                    // The cast truncates, so a ratio of 0.999 shows as 99 and 100 appears only at
                    // exactly the total.
                    downLoadItem.setDownLoadProgress((int) (progress * 100));
                    downLoadAdapter.set(position, downLoadItem);
                }
                if (kanTuPeiYinAdapter != null) {
                    KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                    kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.progress);
                    kanTuPeiYinListItem.setDownLoadProgress((int) (progress * 100));
                    kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
                }
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (isFinishing())
                return;
            final int position = (int) task.getTag();
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                String filePath;
                // The downloaded file's location repeats the path rule used in onDownloadClick
                // when a failed task is cleared.
                if (presenter.isZipMode()) {
                    filePath = presenter.getZipSavePath() + downLoadItem.getId() + downLoadItem.getSuffix();
                } else {
                    filePath = presenter.getSavePath() + downLoadItem.getId() + downLoadItem.getSuffix();
                }
                // Destination folder for the unzipped content, built from the book id, the
                // presenter's file name and the item id.
                String savePath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), presenter.getFileName(), downLoadItem.getId());
                if (presenter.isZipMode()) {
                    try {
                        // Unzips first and deletes the archive only after that succeeds; if unzip
                        // throws, the archive stays and the save path is not set.
                        ZipUtils.unzip(filePath, savePath);
                        FileUtils.deleteFile(filePath);
                        if (bookModelItem.getId().equals("8") ||
                                bookModelItem.getId().equals("32")) {//点读类、听文类
                            FileUtils.processFilesWithSuffix(savePath, ".jpg");
                            FileUtils.processFilesWithSuffix(savePath, ".mp3");
                        }
                        downLoadItem.setSaveFilePath(savePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        downLoadItem.setMsg("解压失败");
                        downLoadItem.setDownLoadStatus(FileDownloadStatus.error);
                        // Clearing pendingPosition means the onDeleteResult call at the end of
                        // this method opens nothing for the failed row.
                        pendingPosition = -1;
                    }

                } else {
                    downLoadItem.setSaveFilePath(filePath);
                    // Records the file path and update time through the presenter and keeps the
                    // returned id as the row's sqlId, the value onDownloadClick resets to -1 on
                    // delete.
                    downLoadItem.setSqlId(presenter.addUpdateInfo(downLoadItem.getFilePath(), downLoadItem.getUpdateTime()).id);
                }
                // The row is marked as downloaded only when a save path was set, which a failed
                // unzip skips.
                if (!TextUtils.isEmpty(downLoadItem.getSaveFilePath()))
                    downLoadAdapter.markDownloaded(position);
                downLoadAdapter.set(position, downLoadItem);
            }

            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                String filePath;
                if (presenter.isZipMode()) {
                    filePath = presenter.getZipSavePath() + kanTuPeiYinListItem.getId() + kanTuPeiYinListItem.getSuffix();
                } else {
                    filePath = presenter.getSavePath() + kanTuPeiYinListItem.getId() + kanTuPeiYinListItem.getSuffix();
                }
                // Unlike list rows, the book id argument passed to buildFilePath is empty here.
                String savePath = DownLoadFileDefine.buildFilePath("", presenter.getFileName(), kanTuPeiYinListItem.getId());
                if (presenter.isZipMode()) {
                    try {
                        ZipUtils.unzip(filePath, savePath);
                        FileUtils.deleteFile(filePath);
                        kanTuPeiYinListItem.setSaveFilePath(savePath);
                        // Unlike list rows, dubbing downloads always run the .jpg and .mp3
                        // processing, and their sqlId is also recorded in zip mode.
                        FileUtils.processFilesWithSuffix(savePath, ".jpg");
                        FileUtils.processFilesWithSuffix(savePath, ".mp3");
                        kanTuPeiYinListItem.setSqlId(presenter.addUpdateInfo(kanTuPeiYinListItem.getFilePath(), kanTuPeiYinListItem.getUpdateTime()).id);
                        // Tells receivers of the dubbing list action that this item's files have
                        // changed.
                        Intent intent = new Intent();
                        intent.setAction("com.valnoto.yyb.dubbing.list");
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        kanTuPeiYinListItem.setMsg("解压失败");
                        kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.error);
                        pendingPosition = -1;
                    }

                } else {
                    kanTuPeiYinListItem.setSaveFilePath(filePath);
                    kanTuPeiYinListItem.setSqlId(presenter.addUpdateInfo(kanTuPeiYinListItem.getFilePath(), kanTuPeiYinListItem.getUpdateTime()).id);
                }
                kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
            }
            // Opens the content for this row if it is still the pending one and the app is in the
            // foreground.
            onDeleteResult(-1, position);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (isFinishing())
                return;
            int position = (int) task.getTag();
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                // Only the status changes here, so a later tap reaches the default branch of
                // onDownloadClick and restarts through onUpdateResult.
                downLoadItem.setDownLoadStatus(FileDownloadStatus.paused);
                downLoadAdapter.set(position, downLoadItem);
            }
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.paused);
                kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            if (isFinishing())
                return;
            int position = (int) task.getTag();
            if (downLoadAdapter != null) {
                DownLoadItem downLoadItem = downLoadAdapter.getItem(position);
                downLoadItem.setMsg("下载异常~");
                // A warn status makes the next tap clear the task first, the same as for an error.
                downLoadItem.setDownLoadStatus(FileDownloadStatus.warn);
                downLoadAdapter.set(position, downLoadItem);
            }
            if (kanTuPeiYinAdapter != null) {
                KanTuPeiYinListItem kanTuPeiYinListItem = kanTuPeiYinAdapter.getItem(position);
                kanTuPeiYinListItem.setMsg("下载异常~");
                kanTuPeiYinListItem.setDownLoadStatus(FileDownloadStatus.warn);
                kanTuPeiYinAdapter.set(position, kanTuPeiYinListItem);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The call is made only when FileDownloader.getImpl() returns an object, and before super.onDestroy.
        if (FileDownloader.getImpl() != null) {
            // Pauses every running task in the downloader, not only this screen's, before the
            // activity is torn down.
            FileDownloader.getImpl().pauseAll();
        }
        super.onDestroy();
    }

    @Override
    public void showLoading2() {
        // Despite its name, this opens PayActivity for the current book with request code 2001,
        // and the result comes back through onActivityResult. The price is sent as a string built
        // from getPayMoney().
        startActivityForResult(PayActivity.createIntent(DownLoadListActivity.this, 0, bookInfo.getId(), bookInfo.getName(), "" + bookInfo.getPayMoney(),
                "20.0", bookInfo.getImage()), 2001);
    }

    @Override
    public void onApplySuccess() {
        // Hides the menu item that initData shows when the presenter reports finished, which
        // requires menu to be set already.
        menu.getItem(0).setVisible(false);
    }
}
