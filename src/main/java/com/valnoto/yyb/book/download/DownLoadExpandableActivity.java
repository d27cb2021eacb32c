/*
 * Shows a book module's downloadable items in an expandable list grouped by unit, downloads them,
 * and opens the finished content. initData builds the presenter and asks it for the list, which
 * comes back through showUnitList and becomes the adapter. A child tap either routes to payment,
 * offers to open a local copy, or goes through itemActionListener to delete, reset or start a
 * download. The presenter runs the download with taskListener, whose callbacks find the row again
 * from the task's "group-child" tag and write status back into the adapter item. selectedGroup and
 * selectedChild link a tap to its finished download, so only that item is opened automatically.
 */
package com.valnoto.yyb.book.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.DownLoadPresenter;
import com.valnoto.yyb.book.download.model.DownLoadPubItem;
import com.valnoto.yyb.book.download.model.DownloadView;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.FastClickGuard;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.pay.PayActivity;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadExpandableActivity extends BaseActivity<DownLoadPresenter> implements DownloadView {
    private ExpandableListView expandableListView;
    private DownloadListAdapter adapter;
    /**
     * Read from the "bookItem" extra in initViews; its purchase flag gates groups from index 2
     * onward and is set to true after a successful payment.
     */
    private BookInfoItem bookInfo;
    /**
     * Position of the item whose download was last started or whose local copy was last tapped; -1
     * matches no real row, so promptUpdate does nothing until a selection is made.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    /**
     * Read from the "bookModelItem" extra; its id picks the player, the point rule and whether the
     * paywall applies, so initViews fails if the extra is missing.
     */
    private BookModelItem bookModel;

    /**
     * Packs both items as serializable extras under the same keys that initViews reads back, so
     * the key strings must stay in step.
     */
    public static Intent createIntent(Context context, BookInfoItem item, BookModelItem model) {
        Intent intent = new Intent(context, DownLoadExpandableActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("bookItem", item);
        bundle.putSerializable("bookModelItem", model);
        intent.putExtras(bundle);
        return intent;

    }

    /**
     * Expects a tag of the form "group-child"; for "1-4" this returns 1. A tag without a numeric
     * first part throws NumberFormatException.
     */
    private int getGroupPosition(Object tag) {
        String loc = tag.toString();
        String[] space = loc.split("-");
        return Integer.valueOf(space[0]);
    }

    /**
     * Same parsing as getGroupPosition but takes the second part, so "1-4" gives 4; a tag with no
     * "-" throws ArrayIndexOutOfBoundsException.
     */
    private int getChildPosition(Object tag) {
        String loc = tag.toString();
        String[] space = loc.split("-");
        return Integer.valueOf(space[1]);
    }

    /**
     * Collapsing and re-expanding makes the list rebind the group's child rows from the updated
     * adapter data. A collapsed group is left alone because its rows are rebuilt when it is next
     * expanded.
     */
    private void refreshGroup(int groupPosition) {
        if (expandableListView.isGroupExpanded(groupPosition)) {
            expandableListView.collapseGroup(groupPosition);
            expandableListView.expandGroup(groupPosition);
        }
    }

    private void promptUpdate(final int groupPos, final int childPos) {
        // Acts only for the row last selected, so a download finishing for some other row does not
        // pop up a dialog. The fast-click guard stops a double tap from stacking dialogs.
        if (this.selectedGroup == groupPos && this.selectedChild == childPos && !FastClickGuard.isFastClick()) {
            // When the app is in the background nothing is opened and no dialog is shown.
            if (!com.valnoto.yyb.framework.utils.CommonUtils.isAppInBackground(this)) {
                DownLoadItem item = adapter.getItem(groupPos, childPos);
                if (item.isNeedUpdate()) {
                    new AlertDialog.Builder(this).setTitle("提示").setMessage("当前内容有更新，是否更新？")
                            .setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Because the item still has a local path, onItemDownloadClick
                                    // deletes the file and resets the item rather than
                                    // downloading; the next tap then starts a fresh download.
                                    itemActionListener.onItemDownloadClick(groupPos, childPos);
                                }
                            }).setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the existing local copy, using the selection fields as they
                            // are when the button is pressed.
                            onDeleteResult(selectedGroup, selectedChild);
                        }
                    }).show();
                } else {
                    // No update is pending, so the local content opens straight away.
                    onDeleteResult(selectedGroup, selectedChild);
                }
            }// end if
        }// end if
    }

    /**
     * Shared by the adapter's row buttons and by the child-click and dialog paths, so every
     * download, delete and reset goes through the same state changes.
     */
    private DownloadListAdapter.ItemActionListener itemActionListener = new DownloadListAdapter.ItemActionListener() {

        @Override
        public void onItemDownloadClick(int groupPosition, int childPosition) {
            DownLoadItem item = adapter.getItem(groupPosition, childPosition);
            if (!TextUtils.isEmpty(item.getSaveFilePath())) {// 存在本地文件
                // The item is reset only when the delete succeeds; otherwise it keeps its path and
                // status and the row stays unchanged.
                if (FileUtils.deleteFile(item.getSaveFilePath())) {
                    item.setSaveFilePath("");
                    item.setDownLoadStatus(0);
                    // -1 drops the link to the stored update record, and clearing needUpdate stops
                    // the update dialog from appearing for a file that no longer exists.
                    item.setSqlId(-1);
                    item.setNeedUpdate(false);
                    adapter.updateItem(groupPosition, childPosition, item);
                    refreshGroup(groupPosition);
                }// end if
            } else {
                switch (item.getDownLoadStatus()) {
                    case FileDownloadStatus.warn:
                    case FileDownloadStatus.error:// 失败，清除本地的中断任务
                        // Rebuilds the same target path that completed() writes to, so the clear
                        // call removes the partial file of the failed task.
                        String targetPath = presenter.isZipMode()
                                ? presenter.getZipSavePath() + item.getId() + item.getSuffix()
                                : presenter.getSavePath() + item.getId() + item.getSuffix();
                        FileDownloader.getImpl().clear(item.getDownLoadId(), targetPath);
                        item.setSaveFilePath("");
                        item.setDownLoadStatus(0);
                        adapter.updateItem(groupPosition, childPosition, item);
                        refreshGroup(groupPosition);
                        break;
                    default:
                        // Any other status, including 0 after a reset, starts a new download
                        // through onUpdateResult.
                        onUpdateResult(groupPosition, childPosition);
                        break;
                }// end switch
            } // end else
        }

        @Override
        public void onItemBuyClick(int groupPosition, int childPosition) {
            DownLoadPubItem item = adapter.getItem(groupPosition, childPosition);
            // The loading indicator is shown here; the presenter is left to report back through
            // the view callbacks.
            CommonUtils.showLoading(DownLoadExpandableActivity.this);
            presenter.startDownloadTask(groupPosition, childPosition, item.getId());

        }
    };

    /**
     * Reads and writes adapter items only through the tag's positions, so the adapter must still
     * hold the same list layout as when the task was started.
     */
    private FileDownloadListener taskListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int groupPosition, int childPosition) {
            // Unlike the other callbacks there is no isFinishing check here. The task id is stored
            // on the item so a later error reset can clear this exact task.
            int groupPos = getGroupPosition(task.getTag());
            int childPos = getChildPosition(task.getTag());
            DownLoadItem item = adapter.getItem(groupPos, childPos);
            item.setDownLoadId(task.getId());
            item.setDownLoadStatus(FileDownloadStatus.pending);
            adapter.updateItem(groupPos, childPos, item);
            refreshGroup(groupPos);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {

        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // Once the activity is finishing, callbacks do not touch the adapter or views.
            if (!isFinishing()) {
                int groupPos = getGroupPosition(task.getTag());
                int childPos = getChildPosition(task.getTag());
                DownLoadItem item = adapter.getItem(groupPos, childPos);
                item.setDownLoadStatus(FileDownloadStatus.error);
                item.setMsg("下载失败");
                adapter.updateItem(groupPos, childPos, item);
                refreshGroup(groupPos);
            }// end if
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!isFinishing()) {
                // For example 512 of 2048 bytes gives 25.0, stored as 25. With totalBytes 0 the
                // result is Infinity, which takes the branch below, or NaN when nothing has
                // arrived, which fails the test and casts to 0.
                double percent = (double) soFarBytes / (double) totalBytes * 100;
                // Values above 100 are not shown. The task id and task.getTargetFilePath() go to the same
                // FileDownloader call that the -1/-4 branch uses, and the user is asked to
                // download again.
                if (percent > 100) {
                    Log.e("1111111", "重新下载");
                    showError("下载失败，请重新下载");
                    FileDownloader.getImpl().clear(task.getId(), task.getTargetFilePath());
                } else {
                    int groupPos = getGroupPosition(task.getTag());
                    int childPos = getChildPosition(task.getTag());
                    DownLoadItem item = adapter.getItem(groupPos, childPos);
                    item.setDownLoadStatus(FileDownloadStatus.progress);
                    item.setDownLoadProgress((int) percent);

                    adapter.updateItem(groupPos, childPos, item);

                    // Progress ticks update the visible bar and label directly, found by tags that
                    // include the row position, instead of collapsing and re-expanding the group
                    // on each tick. A row scrolled off screen has no view, so only the item data
                    // is updated.
                    ProgressBar pb = (ProgressBar) expandableListView.findViewWithTag("pb" + groupPos + "-" + childPos);
                    if (pb != null) {
                        pb.setVisibility(View.VISIBLE);
                        pb.setProgress(item.getDownLoadProgress());
                        TextView pbtext = (TextView) expandableListView.findViewWithTag("pbTv" + groupPos + "-" + childPos);
                        pbtext.setText(item.getDownLoadProgress() + "%");
                    }
                }

            }// end isFinishing
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (!isFinishing()) {// 保存信息
                int groupPos = getGroupPosition(task.getTag());
                int childPos = getChildPosition(task.getTag());
                String saveFilePath;
                // The file is first downloaded to copyFilePath; saveFilePath is where the usable
                // content ends up, built from the book id, the presenter's file name and the item
                // id.
                DownLoadItem item = adapter.getItem(groupPos, childPos);

                String copyFilePath;
                if (presenter.isZipMode()) {
                    copyFilePath = presenter.getZipSavePath() + item.getId() + item.getSuffix();
                } else {
                    copyFilePath = presenter.getSavePath() + item.getId() + item.getSuffix();
                }
                saveFilePath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), presenter.getFileName(), item.getId());

                // Completed is set before unzipping; the catch block below overwrites it with
                // error when extraction fails.
                item.setDownLoadStatus(FileDownloadStatus.completed);
                if (presenter.isZipMode()) {// 解压下载的压缩包
                    try {
                        ZipUtils.unzip(copyFilePath, saveFilePath);
                        // The archive is removed once it is unpacked, so only the extracted folder
                        // stays on disk.
                        FileUtils.deleteFile(copyFilePath);
                        item.setSaveFilePath(saveFilePath);
                        // 更新Sql
                        item.setSqlId(presenter.addUpdateInfo(item.getFilePath(), item.getUpdateTime()).id);
                    } catch (IOException e) {
                        FileUtils.deleteFile(copyFilePath);
                        item.setSaveFilePath("");
                        item.setMsg("解压失败");
                        item.setDownLoadStatus(FileDownloadStatus.error);
                    }// end catch
                } else {// 直接保存下载文件的地址
                    // Outside zip mode the downloaded file itself is the final content, so both
                    // paths are the same.
                    item.setSaveFilePath(copyFilePath);
                    item.setSqlId(presenter.addUpdateInfo(item.getFilePath(), item.getUpdateTime()).id);
                }// end else
                adapter.updateItem(groupPos, childPos, item);
                refreshGroup(groupPos);
                // Opens the content or asks about an update only when this is the row the user
                // last selected.
                promptUpdate(groupPos, childPos);
                // Awards points by module id after each finished download; ids other than "25",
                // "13" and "29" load no point rule.
                switch (bookModel.getId()) {
                    case "25":
                        loadPointRule(PointRuleEnum.eDownloadGame);
                        break;
                    case "13":
                        loadPointRule(PointRuleEnum.eDownloadAnimation);
                        break;
                    case "29":
                        loadPointRule(PointRuleEnum.eDownloadVideo);
                        break;
                }// end switch
            }// end if
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (!isFinishing()) {
                int groupPos = getGroupPosition(task.getTag());
                int childPos = getChildPosition(task.getTag());
                DownLoadItem item = adapter.getItem(groupPos, childPos);
                item.setDownLoadStatus(FileDownloadStatus.paused);
                adapter.updateItem(groupPos, childPos, item);
                refreshGroup(groupPos);
            }// end if
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int groupPosition, int childPosition) {
        }
    };

    /**
     * Opens local content for the given row; the player depends on the module id.
     */
    @Override
    public void onDeleteResult(int groupPosition, int childPosition) {
        // 播放已下载的内容
        DownLoadItem item = adapter.getItem(groupPosition, childPosition);
        String saveFilePath = "";
        if (item instanceof DownLoadItem) {
            DownLoadItem downLoadItem = item;
            saveFilePath = downLoadItem.getSaveFilePath();
            downLoadItem.getId();
        }// end if
        switch (bookModel.getId()) {
            case "13":// 动画
            case "29": // 视频
                Intent intentVideo = VideoPlayActivity.createIntent(this, item.getName(), saveFilePath);
                startActivity(intentVideo);
                break;
            case "25": // 游戏
                // The game is loaded as a local web page, so saveFilePath is expected to end with
                // a separator before "index.html" is added.
                Intent intentGame = WebViewActivity.createIntent(this, item.getName(), saveFilePath + "index.html", true, false, 0);
                startActivity(intentGame);
                break;
            case "27"://看图配音
                // Goes through Object to cast to the dubbing item type; this works only when the
                // adapter actually holds KanTuPeiYinListItem objects for this module.
                KanTuPeiYinListItem itemDeIntentKanTu = (KanTuPeiYinListItem) (Object) item;
                if (!TextUtils.isEmpty(itemDeIntentKanTu.getSaveFilePath())) {
                    Intent intentDubbing = DubbingdActivity.createIntent(this, itemDeIntentKanTu);
                    startActivity(intentDubbing);
                } else {
                    // With no local file the item is downloaded first instead of being opened.
                    itemActionListener.onItemDownloadClick(groupPosition, childPosition);
                }
                break;
            default:
                break;
        }// end switch
    }

    @Override
    public void showListenList(List<DownLoadItem> item) {
    }

    @Override
    public void onUpdateResult(int groupPosition, int childPosition) {
        // The selection is recorded before the download starts so that completed() can match it in
        // promptUpdate and open the item when it finishes.
        selectedGroup = groupPosition;
        selectedChild = childPosition;
        DownLoadItem item = adapter.getItem(groupPosition, childPosition);
        // The presenter starts the download with taskListener and the row position, which comes
        // back in the callbacks as the task tag.
        presenter.downloadItem(this, groupPosition, childPosition, item, taskListener);
    }

    @Override
    public void showKanTuPeiYinList(List<KanTuPeiYinListItem> item) {
    }

    @Override
    public void onDownloadResult(int groupPosition, int childPosition) {
        DownLoadItem item = adapter.getItem(groupPosition, childPosition);
        // Only the flag is set and the group redrawn; the adapter decides how a row with this flag
        // looks.
        item.setSendEmail(true);
        adapter.updateItem(groupPosition, childPosition, item);
        refreshGroup(groupPosition);
    }

    @Override
    public void onApplySuccess() {
    }

    /*
     * 下载项列表
     */
    @Override
    public void showUnitList(List<UnitDownloadListItem> list) {
        // A null list is replaced with an empty one so the adapter is always built.
        if (list == null) {
            list = new ArrayList<>();
        }// end if

        // A new adapter is built on each call, which replaces any earlier expand state and row
        // data after the list is loaded again.
        adapter = new DownloadListAdapter(this, bookInfo, bookModel.getId(), list, itemActionListener);
        adapter.setData(presenter.isReady());
        expandableListView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_expandable_list_view;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        bookInfo = (BookInfoItem) intent.getSerializableExtra("bookItem");
        bookModel = (BookModelItem) intent.getSerializableExtra("bookModelItem");
        setTitle2(bookModel.getName());

        expandableListView = (ExpandableListView) findViewById(R.id.expandlistview);
        showEmptyView(expandableListView, null, "即将上线");
        expandableListView.setGroupIndicator(null);
        // Keeps at most one group open at a time.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning false lets the list's default handling collapse the already open
                // group.
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    return false;
                }
                // 当前列表是收缩的
                else {
                    // 收缩列表中一直展开的列表
                    for (int index = 0; index < adapter.getGroupCount(); index++) {
                        // Every other open group is collapsed before this one is expanded.
                        if (groupPosition != index && expandableListView.isGroupExpanded(index)) {
                            expandableListView.collapseGroup(index);
                        }
                    }

                    // 展开节点
                    expandableListView.expandGroup(groupPosition);
                    // 将当前ParentView展示出来
                    expandableListView.setSelectedGroup(groupPosition);
                    // Returning true consumes the click so the default toggle does not undo the
                    // expand done here.
                    return true;
                }
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final DownLoadPubItem item = adapter.getItem(groupPosition, childPosition);

                // Unpaid books are limited to the first two groups (indexes 0 and 1), except for
                // module "13", which is free in every group; anything else opens the payment
                // screen with request code 2001.
                if (!bookInfo.isBuy() && groupPosition >= 2 && !"13".equals(bookModel.getId())){
                    Intent intent = PayActivity.createIntent(DownLoadExpandableActivity.this, 0
                            , bookInfo.getId(), bookInfo.getName(), bookInfo.getPayMoney() + "", "20.0", bookInfo.getImage());
                    startActivityForResult(intent, 2001);
                    return false;
                }
                if (!TextUtils.isEmpty(item.getSaveFilePath())) {// 存在本地文件
                    // The selection is set first because promptUpdate acts only when its arguments
                    // match these fields.
                    selectedGroup = groupPosition;
                    selectedChild = childPosition;
                    promptUpdate(groupPosition, childPosition);
                } else {
                    itemActionListener.onItemDownloadClick(groupPosition, childPosition);
                }// end else
                return false;
            }
        });// end setOnChildClickListener

    }

    @Override
    protected void initData() {
        // Also runs again after a purchase, which replaces the presenter and loads the list again
        // with the updated purchase flag.
        this.presenter = new DownLoadPresenter(this, UserCache.getUid(), bookInfo, bookModel.getId(), this);
        CommonUtils.showLoading(this);
        presenter.loadDownloadList();
    }

    /**
     * 购买成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts to result code 2001 carrying data. It passes success back to this activity's own
        // caller, marks the book as bought, and reloads the list so the locked groups open.
        switch (resultCode) {
            case 2001:
                if (data != null) {
                    setResult(2001, getIntent().putExtra("success", true));
                    bookInfo.setBuy(true);
                    initData();
                }
                break;
        }
    }

    @Override
    public void showLoading2() {
        // Opens the same payment screen as the locked-group tap, with the same arguments and
        // request code 2001, so onActivityResult handles both paths.
        Intent intent = PayActivity.createIntent(this, 0
                , bookInfo.getId(), bookInfo.getName(), bookInfo.getPayMoney() + "", "20.0", bookInfo.getImage());
        startActivityForResult(intent, 2001);
    }

}
