/*
 * Lists the units of a book's listening material and lets the user download, pause, reset or
 * delete each unit's audio files, then opens the detail screen for a downloaded unit. initData
 * reads the book from the intent and asks the repository to load units, and onUnitsLoaded builds
 * the adapter over them. Row taps and action-button taps both pass a purchase lock first: rows 0
 * and 1 are free, and the rest need the book bought. onActionClick then picks a branch from the
 * unit's saved paths and its download status. getDownloadTask builds a listener bound to one list
 * position that writes status, per-file progress and saved paths back into that row's bean.
 * clickedPosition ties a tap to a later completion, so the detail screen opens only for the unit
 * the user last touched.
 */
package com.valnoto.yyb.book.grounding;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.grounding.adapter.DownloadListAdapter;
import com.valnoto.yyb.book.grounding.callback.impl.DownloadRepository;
import com.valnoto.yyb.book.grounding.callback2.DownloadCallback;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.pay.PayActivity;

import java.util.List;

/**
 *  听力素材
 */
public class ListenerMaterialActivity extends BaseActivity implements AdapterView.OnItemClickListener, DownloadListAdapter.OnActionClickListener, DownloadCallback {

    private static final String TAG = ListenerMaterialActivity.class.getSimpleName();

    private ListView listView;
    private DownloadListAdapter adapter;

    /**
     * Holds the last row the user acted on; -1 means none yet. openDetailIfSelected compares a
     * completing download's position against it.
     */
    private int clickedPosition = -1;

    private BookInfoItem bookInfo;
    /**
     * Created in initViews before initData runs, because initData calls loadList on it straight
     * away; every download request also goes through it.
     */
    private com.valnoto.yyb.book.grounding.callback.DownloadCallback downloadRepository;
    private List<UnitListBean> unitList;
    /**
     * Overwritten on each getDownloadTask call, so it only ever refers to the most recently built
     * listener.
     */
    private FileDownloadListener downLoadListener;

    /**
     * The book travels as a Serializable under "bookItem", and initData reads it back under the
     * same key, so the two must stay in step.
     */
    public static Intent newIntent(Context context, BookInfoItem book) {

        Intent intent = new Intent(context, ListenerMaterialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bookItem", book);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * The isFinishing guard stops a download that finishes after the screen closes from starting a
     * new activity. The position check keeps a background download of some other row from opening
     * details.
     */
    private void openDetailIfSelected(int position) {

        if (isFinishing()) {
            return;
        }

        if (clickedPosition == position) {
            startActivity(ListenerMaterialDetailsActivity.newIntent(this, adapter.getBean(clickedPosition)));
        }
    }

    @Override
    public FileDownloadListener getDownloadTask(int downloadId, final int position) {

        Log.e(TAG, "getDownLoadListener:position:" + position);

        downLoadListener = new FileDownloadListener() {

            @Override
            protected void started(BaseDownloadTask task) {
                // A unit shows as in progress as soon as any one of its file tasks starts.
                adapter.getBean(position).setDownLoadStatus(FileDownloadStatus.progress);
                adapter.refreshItem(position);
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Every call sets status 1. Only the callback whose task.w() index is 0 stores
                // task.getId() on the unit through setDownLoadId.
                int index = (Integer) task.getTag();

                UnitListBean bean = adapter.getBean(position);
                bean.setDownLoadStatus(FileDownloadStatus.pending);
                if (index == 0) {
                    bean.setDownLoadId(task.getId());
                    adapter.updateItem(position, bean);
                    adapter.refreshItem(position);
                }
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {

                if (!isFinishing()) {
                    e.printStackTrace();

                    // Any failing file marks the whole unit as failed. The next action tap on that
                    // row then takes the error branch in onActionClick, which clears the tasks.
                    UnitListBean bean = adapter.getBean(position);
                    bean.setDownLoadStatus(FileDownloadStatus.error);
                    bean.setMsg("下载失败");
                    adapter.updateItem(position, bean);
                    adapter.refreshItem(position);
                }
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (!isFinishing()) {
                    UnitListBean bean = adapter.getBean(position);
                    bean.setDownLoadStatus(FileDownloadStatus.progress);
                    // Each file gets an equal share of 100 points. With 4 files, a file halfway
                    // done adds 0.5 / 4 * 100 = 12.5. With the
                    // other three already at 25, the unit shows (int) 87.5 = 87.
                    int count = bean.getQuestionList().size();
                    int index = (Integer) task.getTag();
                    // soFarBytes is cast to double before dividing; integer division would give 0
                    // until the file was fully downloaded.
                    double current = (double) soFarBytes / totalBytes / count * 100.0;
                    double total = current;
                    // 单元进度 = 当前文件的进度 + 其余文件已记录的进度
                    for (int i = 0; i < bean.getQuestionList().size(); i++) {
                        if (i == index) {
                            bean.getQuestionList().get(i).setDownLoadProgress(current);
                        } else {
                            total += bean.getQuestionList().get(i).getDownLoadProgress();
                        }
                    }
                    // The unit total is truncated to an int, while each file keeps its fractional
                    // share for the next sum.
                    bean.setDownLoadProgress((int) total);
                    adapter.updateItem(position, bean);
                    adapter.updateProgress(position);
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {

                if (!isFinishing()) {

                    // The tag tells which child file this task downloaded, so only that child gets
                    // a saved path.
                    int index = (Integer) task.getTag();

                    UnitListBean bean = adapter.getBean(position);
                    //获取本地沙盒文件路径前的数据
                    String showPath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), DownLoadFileDefine.eDownLoadFileName.eDownLoadGrounding, bean.getId());
                    List<UnitListBean.QuestionListBean> childBean = bean.getQuestionList();
                    for (int i = 0; i < childBean.size(); i++) {
                        if (index == i) {
                            // The path is the unit folder path plus the child id plus ".mp3". The
                            // error branch in onActionClick builds the same string to clear the
                            // file.
                            String childPath = showPath + childBean.get(i).getId() + ".mp3";
                            childBean.get(i).setSaveFilePath(childPath);
                            break;
                        }
                    }

                    // 与标记 101 中的任务 id 一致时，整个单元标记为下载完成
                    if (task.getId() == (Integer) task.getTag(101)) {
                        // A non-empty unit path is what onItemClick and onActionClick test to
                        // treat the unit as downloaded.
                        bean.setSaveFilePath(showPath);

                        bean.setDownLoadStatus(FileDownloadStatus.completed);
                        adapter.updateItem(position, bean);
                        adapter.refreshItem(position);
                        // Runs only on the task matching tag 101, so the detail screen opens once
                        // per unit, not once per file.
                        openDetailIfSelected(position);
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (!isFinishing()) {
                    UnitListBean bean = adapter.getBean(position);
                    // Shows the unit as paused no matter which of its files reported the pause.
                    bean.setDownLoadStatus(FileDownloadStatus.paused);
                    adapter.updateItem(position, bean);
                    adapter.refreshItem(position);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
        return downLoadListener;
    }

    @Override
    public void onModelResult(BaseCallModel result) {

    }

    @Override
    public void onError2(String cause) {

    }

    @Override
    public void onUnitsLoaded(List<UnitListBean> data) {
        // Each load builds a new adapter over the new list, so bean state held by an earlier
        // adapter is dropped.
        hideLoading();

        unitList = data;

        adapter = new DownloadListAdapter(this, listView, bookInfo, unitList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onActionClick(final int position) {

        // Example: with the book not bought, positions 0 and 1 fall through to download, and
        // position 2 opens payment with request code 2001.
        boolean isLocked = !bookInfo.isBuyTrain() && (position >= 2);// 书籍未购买 view前两个是开放的
        if (isLocked) {
            startActivityForResult(PayActivity.createIntent(this, 2, bookInfo.getId(), bookInfo.getName() + "-" + "基础训练", "" + bookInfo.getPayMoneyTrain(), "5.0", bookInfo.getImageTrain()), 2001);
        } else {

            final UnitListBean bean = adapter.getBean(position);
            final List<UnitListBean.QuestionListBean> childBean = bean.getQuestionList();
            boolean isFinish = false;

            // The unit counts as finished only if its folder path is set and every child has a
            // non-empty path. With child paths "a", "", "c" the loop stops at index 1 with false.
            if (!TextUtils.isEmpty(bean.getSaveFilePath()) && (childBean != null && childBean.size() > 0)) {// 判断是否下载完成
                for (int i = 0; i < childBean.size(); i++) {
                    if (childBean.get(i).getSaveFilePath().length() == 0) {
                        isFinish = false;
                        break;
                    } else {
                        isFinish = true;
                    }
                }

            } else {
                isFinish = false;
            }

            if (isFinish) {                     // 下载完成

                // If the details activity is in the foreground, the method returns before deleting
                // anything, and clickedPosition is left unchanged.
                if (CommonUtils.isProcessForeground(App.getAppContext(), ListenerMaterialDetailsActivity.class.getName())) {
                    return;
                }

                // The unit folder is deleted; only when that succeeds are all stored paths and
                // progress cleared and status set to 0, so the next tap takes the download branch.
                if (FileUtils.deleteFile(bean.getSaveFilePath())) {
                    // reset 下载进度/路径
                    for (int i = 0; i < childBean.size(); i++) {
                        childBean.get(i).setDownLoadProgress(0.0);
                        childBean.get(i).setSaveFilePath("");
                    }
                    bean.setSaveFilePath("");
                    bean.setDownLoadStatus(0);
                    adapter.refreshItem(position);
                }

            } else {                              // 下载中 / 未下载

                // Chooses the action from the unit's current status.
                switch (bean.getDownLoadStatus()) {

                    case FileDownloadStatus.error:
                        // reset 下载进度/下载状态
                        for (int i = 0; i < childBean.size(); i++) {
                            UnitListBean.QuestionListBean grounding = childBean.get(i);
                            grounding.setDownLoadProgress(0.0);
                            // Each child's task is cleared by its stored id, together with its
                            // file path, so the next download starts from zero.
                            FileDownloader.getImpl().clear(grounding.getDownLoadId(), DownLoadFileDefine.buildFilePath(bookInfo.getId(), DownLoadFileDefine.eDownLoadFileName.eDownLoadGrounding, bean.getId()) + grounding.getId() + ".mp3");
                        }
                        bean.setSaveFilePath("");
                        // Status 0 sends the next tap into the default branch, which starts a new
                        // download.
                        bean.setDownLoadStatus(0);
                        adapter.refreshItem(position);
                        break;

                    case FileDownloadStatus.pending:
                    case FileDownloadStatus.progress:
                    case FileDownloadStatus.started:
                        // 暂停下载
                        for (int i = 0; i < childBean.size(); i++) {
                            UnitListBean.QuestionListBean grounding = childBean.get(i);
                            // Pauses every child task by its stored id. Status is set to paused
                            // right away, without waiting for the paused callbacks.
                            FileDownloader.getImpl().pause(grounding.getDownLoadId());
                        }
                        bean.setDownLoadStatus(FileDownloadStatus.paused);
                        adapter.refreshItem(position);
                        break;

                    // Covers every other status, paused included, so tapping a paused unit
                    // requests the download again through the repository.
                    default:

                        String networdType = CommonUtils.getNetworkType(this);

                        // Both "null" and "wifi" download without asking; any other network type
                        // first shows a dialog, and only its positive button starts the download.
                        if ("null".equals(networdType) || "wifi".equals(networdType)) {
                            downloadRepository.download(bookInfo.getId(), position, bean);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                            dialog.setTitle(App.getAppContext().getString(R.string.app_name));
                            dialog.setMessage(R.string.not_wifi_tips);
                            dialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadRepository.download(bookInfo.getId(), position, bean);
                                }
                            });
                            dialog.setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog.show();
                        }
                        break;
                }
            }
            // Set for every unlocked action, including delete and pause, so a later completion on
            // this row opens details.
            clickedPosition = position;
            Log.e(TAG, "position" + position);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_list_view;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        downloadRepository = new DownloadRepository(this);
    }

    @Override
    protected void initData() {
        showLoading();
        // Runs again after a successful purchase, which re-reads the book from the intent and
        // reloads the units.
        bookInfo = (BookInfoItem) getIntent().getSerializableExtra("bookItem");
        setTitle2(bookInfo.getName());
        downloadRepository.loadList(bookInfo.getId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On 2001 with data, the success flag is passed back to this screen's caller, the local
        // book is marked bought, and the list reloads so locked rows open.
        switch (resultCode) {
            case 2001:
                if (data != null) {
                    setResult(2001, getIntent().putExtra("success", true));
                    bookInfo.setBuyTrain(true);
                    initData();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same lock rule as onActionClick, so a tap on the row body can also lead to payment.
        boolean isLocked = !bookInfo.isBuyTrain() && (position >= 2);// 书籍未购买 view前两个是开放的

        if (isLocked) {
            startActivityForResult(PayActivity.createIntent(this, 2, bookInfo.getId(), bookInfo.getName() + "-" + "基础训练", "" + bookInfo.getPayMoneyTrain(), "5.0", bookInfo.getImageTrain()), 2001);
        } else {

            // A unit with a saved folder path opens straight away. clickedPosition is set first so
            // that openDetailIfSelected's comparison passes; otherwise the tap acts like the
            // action button.
            if (!TextUtils.isEmpty(adapter.getBean(position).getSaveFilePath())) {
                clickedPosition = position;
                openDetailIfSelected(position);
            } else {
                onActionClick(position);
            }
        }

    }
}
