/*
 * Shows the tasks of one homework assignment to a student and sends each unfinished task to the
 * screen that performs it. The assignment arrives in the intent built by newIntent, and its id
 * goes to HomeworkPresenter.loadHomeworkList, whose result comes back through showHomeworkList to
 * fill the list. The same reload runs after some activity results and on a REFRESH_LIST broadcast.
 * Tapping an unfinished task reaches onUnCompleteClick, which either opens a screen at once or
 * asks the presenter for data that returns through the HomeworkView callbacks implemented here.
 * Resource-based tasks pass through an update prompt, a download shown in the shared progress
 * dialog and optional unzipping before they open, and finished parts reported in onActivityResult
 * are submitted to the server, leading to the report screen once the homework is complete.
 */
package com.valnoto.yyb.book.homework.student;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.book.clickread.ClickReadActivity;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.student.adapter.HomeworkDetailAdapter;
import com.valnoto.yyb.book.homework.student.adapter.HomeworkDetailAdapter.OnUnCompleteClickListener;
import com.valnoto.yyb.book.homework.student.b.HomeworkPresenter;
import com.valnoto.yyb.book.homework.student.c.HomeworkView;
import com.valnoto.yyb.book.listenExercise.ListenExercise;
import com.valnoto.yyb.book.listenExercise.ListenExerciseShowActivity;
import com.valnoto.yyb.book.listentext.ListenTextActivity;
import com.valnoto.yyb.book.speechevaluation.ManMachineDialogueActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechActivity;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.word.WordDictationTestActivity;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情界面
 */

public class StudentHomeworkDetailActivity extends BaseActivity<HomeworkPresenter> implements OnUnCompleteClickListener, HomeworkView{

    /**
     * Looked up in initViews after the first list request has started, and given a fresh layout
     * manager and adapter on every non-null result in showHomeworkList.
     */
    private MyRecyclerView recyclerView;
    /**
     * Rebuilt on every list result, with this activity set as its listener so that taps on
     * unfinished tasks reach onUnCompleteClick.
     */
    private HomeworkDetailAdapter adapter;
    /**
     * The homework read from the launch intent; its id is the key for every list reload, and its
     * class id and class name feed the title and the click-read screen.
     */
    private HomeworkListItem listItem;
    private BroadcastReceiver refreshReceiver;
    /**
     * Created in initViews with this activity as both context and view, so its results return
     * through the HomeworkView methods below.
     */
    private HomeworkPresenter homeworkPresenter;
    /**
     * Shared by both download paths; its 0 to 100 range matches the percentage computed in the
     * progress callbacks, and every handled end of a download resets it to 0 and dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Stores the item under the key homeworkListItem, which initViews reads back with the same
     * key, so the two strings must stay equal.
     */
    public static Intent newIntent(Context context, HomeworkListItem item) {
        Intent intent = new Intent(context, StudentHomeworkDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("homeworkListItem", item);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_student_homework_detail;
    }

    @Override
    protected void initViews() {
        // Loading is shown before the request so that hideLoading in showHomeworkList or
        // showLoadError can close it.
        showLoading();
        homeworkPresenter = new HomeworkPresenter(this, this);
        // The item is dereferenced on the next line, so this screen requires the extra that
        // newIntent puts in; launching it without that extra fails here.
        listItem = getIntent().getParcelableExtra("homeworkListItem");
        setTitle2(listItem.getClazzName());

        homeworkPresenter.loadHomeworkList(UserCache.getUid(), listItem.getId());

        recyclerView = getRecyclerView(R.id.recyclerview_click_read);
    }

    @Override
    protected void initData() {
        // The dialog must exist before any download starts, because downloadFile and
        // downloadDetailResource call show on it directly; the non-indeterminate horizontal style
        // shows the numeric percentage.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("下载作业资源");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.progressbar);
        progressDialog.setProgressDrawable(drawable);

        // The refresh receiver reads listItem and homeworkPresenter, which initViews has already set by
        // the time it fires.
        onApplySuccess();
    }

    /**
     * Opens a downloaded resource for module ids 13 and 25, passing the homework id, resource id
     * and detail id so the opened screen can hand them back in its result; any other module id
     * matches no case and nothing opens.
     */
    private void openResource(final DownLoadItem downLoadItem, HomeworkDetailItem item) {
        switch (item.getModuleId()) {
            case "13":
                // 视频
                startActivityForResult(VideoPlayActivity.createIntentWithHomework(this, downLoadItem.getName(), downLoadItem.getSaveFilePath(),
                        listItem.getId(), item.getResourceId(), item.getDetailId()), 5);
                break;
            case "25":
                // The save path is used as a folder prefix with index.html appended and no
                // separator added, so for save path P the page opened is P + index.html, and P
                // must already end with a separator to name a file inside the folder.
                startActivityForResult(WebViewActivity.createIntentWithIds(this, downLoadItem.getName(), downLoadItem.getSaveFilePath() + "index.html",
                        true, false, 0, listItem.getId(), item.getResourceId(), item.getDetailId()), 4);
                break;
        }
    }

    /**
     * Only resultCode is checked, never requestCode, so any screen started from here can trigger
     * these branches. Result 2 reloads the list, while results 3 and 5 submit a finished part to
     * the server. The extras are read without a null check, so results 3 and 5 require the
     * returning screen to set a result intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 2) {
            showLoading();
            homeworkPresenter.loadHomeworkList(UserCache.getUid(), listItem.getId());
        }

        if (resultCode == 3) {
            CommonUtils.showLoading(this);

            // The ids come from the screen that finished; the homework id submitted is the
            // returned one, not the id of listItem.
            String resourceId = intent.getExtras().getString("resourceId");
            String detailId = intent.getExtras().getString("detailId");
            final String homeworkId = intent.getExtras().getString("homeworkId");

            // Sends the returned resource id and detail id in their positional slots, with a fixed
            // string value of 1 in two others.
            RetrofitManager.getInstance().getApiService().submitHomework(UserCache.getUid(), homeworkId, null,
                    resourceId, null, null, "1", "1", null, null, detailId)
                    .enqueue(new HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(BaseCallModel model) throws JSONException {
                            StudentHomeworkDetailActivity.this.showError("提交成功");
                            // 判断作业是否已完成
                            int isComplete = 0;
                            // When attributes is null, isComplete stays 0 and the list is simply
                            // reloaded. Otherwise attributes is turned into text and parsed again,
                            // and getInt throws JSONException if isComplete is missing or not a
                            // number, which onSuccess declares and passes on.
                            if (model.attributes != null) {
                                JSONObject jsonObject = new JSONObject(model.attributes.toString());
                                isComplete = jsonObject.getInt("isComplete");
                            }

                            // 0 means the homework is not complete, so only the list is reloaded;
                            // any other value, for example 1, closes the loading and opens the
                            // report for the returned homework id.
                            if (isComplete == 0) {
                                // 重新加载作业详情
                                homeworkPresenter.loadHomeworkList(UserCache.getUid(), listItem.getId());
                            } else {
                                CommonUtils.dismissLoading();
                                Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(StudentHomeworkDetailActivity.this, homeworkId, true);
                                startActivity(intent);
                            }
                        }

                        // A transport failure and a business error both end the same way: the
                        // message is shown and loading closes, leaving the list as it was.
                        @Override
                        public void showError(String msg) {
                            StudentHomeworkDetailActivity.this.showError(msg);
                            hideLoading();
                        }

                        @Override
                        public void onBusinessError(BaseCallModel model) {
                            StudentHomeworkDetailActivity.this.showError(model.msg);
                            hideLoading();
                        }
                    });

        }

        if (resultCode == 5) {
            // 提交观影练习
            showLoading();
            // finishCount is read as a string and sent as-is in the slot where the result 3 branch
            // sends its fixed value.
            String exerciseId = intent.getExtras().getString("exerciseId");
            String finishCount = intent.getExtras().getString("finishCount");
            final String homeworkId = intent.getExtras().getString("homeworkId");

            // The exercise id takes the resource slot, and no detail id is sent.
            RetrofitManager.getInstance().getApiService().submitHomework(UserCache.getUid(), homeworkId, null,
                    exerciseId, null, null, finishCount, "1", null, null, null)
                    .enqueue(new HttpCallback<JSONObject>() {
                        @Override
                        public void onSuccess(BaseCallModel model) throws JSONException {
                            // Same completion check as the result 3 branch, but no success message
                            // is shown first.
                            int isComplete = 0;
                            if (model.attributes != null) {
                                JSONObject jsonObject = new JSONObject(model.attributes.toString());
                                isComplete = jsonObject.getInt("isComplete");
                            }

                            if (isComplete == 0) {
                                // 重新加载作业详情
                                homeworkPresenter.loadHomeworkList(UserCache.getUid(), listItem.getId());
                            } else {
                                hideLoading();
                                Intent intent = HomeworkReportActivity.buildDoHomeworkIntent(StudentHomeworkDetailActivity.this, homeworkId, true);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void showError(String msg) {
                            StudentHomeworkDetailActivity.this.showError(msg);
                            hideLoading();
                        }

                        @Override
                        public void onBusinessError(BaseCallModel model) {
                            StudentHomeworkDetailActivity.this.showError(model.msg);
                            hideLoading();
                        }
                    });

        }
    }

    /**
     * Downloads the resource for a module 13 or 25 task with progress in the shared dialog, then
     * records where it ended up on downLoadItem and opens it through openResource. Every listener
     * callback that touches the dialog checks isFinishing first, so an activity that is closing
     * never updates its dialog or starts a screen.
     */
    private void downloadFile(final DownLoadItem downLoadItem, final HomeworkDetailItem item, final String bookName) {
        progressDialog.show();
        homeworkPresenter.downloadResource(this, item, new FileDownloadListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // Errors and warnings end the same way: a message appears, and the dialog is reset
                // and dismissed. downLoadItem is left as it was, so a later tap goes through
                // onResourceReady again.
                if (!isFinishing()) {
                    showError("下载异常");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (!isFinishing()) {
                    // The ratio is computed in double arithmetic because integer division would
                    // truncate it to 0; for example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                    progressDialog.setProgress(((int) ((double) soFarBytes / (double) totalBytes * 100)));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (!isFinishing()) {

                    String downPath = "";
                    // 根据下载模式确定down文件位置
                    if (homeworkPresenter.isZipMode()) {
                        // The finished download is named by the item id plus its suffix inside the
                        // presenter's zip folder or plain folder; for example, id 42 with suffix
                        // .zip gives the zip folder path followed by 42.zip. This path has to name
                        // the file the presenter downloaded to.
                        downPath = homeworkPresenter.getZipPath() + downLoadItem.getId() + downLoadItem.getSuffix();
                    } else {
                        downPath = homeworkPresenter.getDirPath() + downLoadItem.getId() + downLoadItem.getSuffix();
                    }

                    // The target folder for unpacked content, built from the book id, the
                    // presenter's download file name and the item id; only the zip branch uses it.
                    String saveFile = DownLoadFileDefine.buildFilePath(item.getBookId(), homeworkPresenter.getDownLoadFileName(), downLoadItem.getId());
                    if (homeworkPresenter.isZipMode()) {
                        try {
                            // The archive is deleted only after unzip returns, so a failed unzip
                            // jumps to the catch block with the archive still in place.
                            ZipUtils.unzip(downPath, saveFile);
                            FileUtils.deleteFile(downPath);
                            downLoadItem.setSaveFilePath(saveFile);

                            progressDialog.setProgress(0);
                            progressDialog.dismiss();
                            // Records the source path and update time through the presenter and
                            // keeps the returned row id in sqlId; the reset paths set sqlId back
                            // to -1.
                            FileUpdateInfo info = homeworkPresenter.addUpdateInfo(downLoadItem.getFilePath(), downLoadItem.getUpdateTime());
                            downLoadItem.setSqlId(info.id);
                            openResource(downLoadItem, item);

                        } catch (IOException e) {
                            e.printStackTrace();
                            showError("解压失败");
                            // After a failed unzip, the saved path, sqlId and update flag are
                            // reset only if deleteFile reports success; otherwise they keep their
                            // values.
                            if (FileUtils.deleteFile(downLoadItem.getSaveFilePath())) {
                                downLoadItem.setSaveFilePath("");
                                downLoadItem.setSqlId(-1);
                                downLoadItem.setNeedUpdate(false);
                            }
                            progressDialog.setProgress(0);
                            progressDialog.dismiss();
                        }
                    }else {
                        // Without zip mode the downloaded file itself is the saved resource, so
                        // its path is stored directly with no unpacking.
                        FileUpdateInfo info = homeworkPresenter.addUpdateInfo(downLoadItem.getFilePath(), downLoadItem.getUpdateTime());
                        downLoadItem.setSaveFilePath(downPath);
                        downLoadItem.setSqlId(info.id);

                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        openResource(downLoadItem, item);
                    }

                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (!isFinishing()) {
                    showError("下载异常");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Receives a resource the presenter has resolved and picks one of three cases: an update is
     * flagged, a saved copy exists, or nothing is saved yet. For example, needUpdate false with an
     * empty save path leads straight to downloadFile.
     */
    @Override
    public void onResourceReady(final DownLoadItem downLoadItem, final HomeworkDetailItem item, final String bookName) {
        // 根据是否需要更新，判断是否弹出对话框供用户选择
        if (downLoadItem.isNeedUpdate()) {
            // Choosing to update deletes the old copy and downloads again only when deleteFile
            // returns true; if the deletion fails, the dialog closes and nothing opens. Keeping
            // the old content opens the existing files unchanged.
            new AlertDialog.Builder(this).setTitle("提示").setMessage("当前内容有更新，是否更新？")
                    .setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (FileUtils.deleteFile(downLoadItem.getSaveFilePath())) {
                                downLoadItem.setSaveFilePath("");
                                downLoadItem.setSqlId(-1);
                                downLoadItem.setNeedUpdate(false);
                                downloadFile(downLoadItem, item, bookName);
                            }
                        }
                    })
                    .setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openResource(downLoadItem, item);
                        }
                    }).show();
        } else {
            // An empty save path means there is no local copy, so getSaveFilePath must return a
            // string, not null, for this check.
            if (downLoadItem.getSaveFilePath().length() > 0) {
                // 已经存在文件了，可以直接打开
                openResource(downLoadItem, item);
            } else {
                downloadFile(downLoadItem, item, bookName);
            }
        }
    }

    /**
     * Dispatches an unfinished task by its module id string, and ids not listed here do nothing.
     * Modules 8, 32, 13 and 25 only hand the item to the presenter, whose answer comes back
     * through one of the HomeworkView callbacks here. Module 23 and some module 20 tasks load data
     * first, and module 26 and the other module 20 tasks open a screen at once.
     */
    @Override
    public void onUnCompleteClick(final HomeworkDetailItem item) {
        switch (item.getModuleId()) {
            case "8":
            case "32":

                homeworkPresenter.loadLocalState(item);
                break;
            case "13":
            case "25":
                homeworkPresenter.initFromItem(item);
                break;
            case "23":
                // 听写
                showLoading();
                homeworkPresenter.loadWordDictation(item, this);
                break;
            case "20":
                // 语音评测

                SpeechEvaluationListUnitItem unitItem = new SpeechEvaluationListUnitItem();

                // Copies the task settings into a unit item: any non-zero hasTalk becomes true,
                // and the numeric language becomes text, so 2 becomes "2".
                unitItem.setHasTalk(item.getHasTalk() == 0 ? false : true);
                unitItem.setLanguage("" + item.getLanguage());
                unitItem.setQuantity(item.getQuantity());
                unitItem.setName(item.getUnitSubName());
                unitItem.setOralunitId(item.getResourceId());
                // A positive voice test count opens SpeechActivity directly with request code 0;
                // zero or less first loads the evaluation details, which arrive in
                // showSpeechEvaluation.
                if (item.getVoicetestTimes() > 0) {
                    startActivityForResult(SpeechActivity.createIntent(this, item.getBookId(), unitItem,
                            false, true, item.getChallengeTimes(), item.getVoicetestTimes(), item.getHomeworkId()), 0);
                } else {
                    showLoading();
                    homeworkPresenter.loadSpeechEvaluation(unitItem, item, this);
                }
                break;
            case "26":
                // The cast requires getQuestionList to return an actual ArrayList; any other List
                // type throws ClassCastException here.
                ArrayList<ListenExercise> list = (ArrayList<ListenExercise>) item.getQuestionList();
                startActivityForResult(ListenExerciseShowActivity.createHomeworkIntent(this, item.getBookId(), item.getModuleId(), item.getResourceId(), item.getUnitName(), list, true, item.getHomeworkId()), 2);
                break;
        }
    }

    /**
     * Opens a reading screen once the local files are ready. Module 8 goes to ClickReadActivity
     * with pages taken from chapterPage, and any other module goes to ListenTextActivity with
     * pages taken from chapterNo and the item's saved path. Both page lists are comma-separated,
     * so "3,4,5" gives three page strings.
     */
    private void openReadingPage(HomeworkDetailItem item, String bookName) {
        if (item.getModuleId().equals("8")) {
            String[] pages = item.getChapterPage().split(",");
            // isHScreen is an int flag, and any non-zero value is passed as true.
            startActivityForResult(ClickReadActivity.createHomeworkIntent(this, null, item, listItem.getClazzId(), item.getResourceId(), item.getUnitName(), bookName, pages, item.getListenTimes(), true, item.getIsHScreen() != 0), 0);
        } else {
            String[] pages = item.getChapterNo().split(",");
            startActivityForResult(ListenTextActivity.createHomeworkIntent(this, item.getResourceId(), "", item.getUnitName()
                    , item.getSaveFilePath(), item.getBookImage(), 0, pages, true, item), 0);
        }
    }

    /**
     * Follows the same download flow as downloadFile, but the item itself carries the path data,
     * the file is named by resource id, and success leads to openReadingPage instead of
     * openResource.
     */
    private void downloadDetailResource(final HomeworkDetailItem item, final String bookName) {
        progressDialog.show();
        homeworkPresenter.downloadResource(this, item, new FileDownloadListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (!isFinishing()) {
                    showError("下载异常");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (!isFinishing()) {
                    progressDialog.setProgress(((int) ((double) soFarBytes / (double) totalBytes * 100)));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (!isFinishing()) {
                    String downPath = "";
                    // 根据下载模式确定down文件位置
                    if (homeworkPresenter.isZipMode()) {
                        // For example, resource id 7 with suffix .zip gives the zip folder path
                        // followed by 7.zip, which has to match the file the presenter downloaded.
                        downPath = homeworkPresenter.getZipPath() + item.getResourceId() + item.getSuffix();
                    } else {
                        downPath = homeworkPresenter.getDirPath() + item.getResourceId() + item.getSuffix();
                    }
                    String saveFile = DownLoadFileDefine.buildFilePath(item.getBookId(), homeworkPresenter.getDownLoadFileName(), item.getResourceId());

                    if (homeworkPresenter.isZipMode()) {
                        try {
                            ZipUtils.unzip(downPath, saveFile);
                            FileUtils.deleteFile(downPath);

                            // Only modules 8 and 32 pass their extracted .jpg and .mp3 files
                            // through processFilesWithSuffix.
                            if (item.getModuleId().equals("8") || item.getModuleId().equals("32")) {
                                FileUtils.processFilesWithSuffix(saveFile, ".jpg");
                                FileUtils.processFilesWithSuffix(saveFile, ".mp3");
                            }
                            // The item keeps the unpacked folder as its saved path; no update
                            // record is added on this branch, so sqlId keeps its value.
                            item.setSaveFilePath(saveFile);
                            progressDialog.setProgress(0);
                            progressDialog.dismiss();
                            openReadingPage(item,bookName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showError("解压失败");
                            if (FileUtils.deleteFile(item.getSaveFilePath())) {
                                item.setSaveFilePath("");
                                item.setSqlId(-1);
                                item.setNeedUpdate(false);
                            }
                            progressDialog.setProgress(0);
                            progressDialog.dismiss();
                        }
                    }else{
                        // The record key is the item's file path behind a fixed host prefix,
                        // stored together with updateDate, and the returned row id becomes the
                        // item's sqlId.
                        FileUpdateInfo info = homeworkPresenter.addUpdateInfo("http://cdn.example/" + item.getFilePath(), item.getUpdateDate());
                        item.setSaveFilePath(downPath);
                        item.setSqlId(info.id);
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        openReadingPage(item,bookName);
                    }
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                if (!isFinishing()) {
                    showError("下载异常");
                    progressDialog.setProgress(0);
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Makes the same three-way choice as onResourceReady for reading tasks: prompt when an update
     * is flagged, open a saved copy, or download when the save path is empty.
     */
    @Override
    public void onLocalFileChecked(final HomeworkDetailItem item, final String bookName) {
        if (item.isNeedUpdate()) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("当前内容有更新，是否更新？")
                    .setPositiveButton("更新新内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download starts again only after the old copy has been deleted
                            // successfully; otherwise the dialog just closes.
                            if (FileUtils.deleteFile(item.getSaveFilePath())) {
                                item.setSaveFilePath("");
                                item.setSqlId(-1);
                                item.setNeedUpdate(false);
                                downloadDetailResource(item, bookName);
                            }
                        }
                    })
                    .setNegativeButton("使用旧内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openReadingPage(item,bookName);
                        }
                    }).show();
        } else {
            if (item.getSaveFilePath().length() > 0) {
                openReadingPage(item, bookName);
            } else {
                downloadDetailResource(item, bookName);
            }
        }
    }

    /**
     * Inside this method, listItem is the parameter, which shadows the field holding the homework;
     * the book id, listen count and homework id come from detailItem.
     */
    @Override
    public void showWordDictation(WordDictationListItem listItem, HomeworkDetailItem detailItem, List<WordDictationItem> list, String bookName) {
        hideLoading();
        startActivity(WordDictationTestActivity.createIntentWithHearTimes(this, detailItem.getBookId(), bookName, listItem, list, true, detailItem.getListenTimes(), detailItem.getHomeworkId()));
    }

    @Override
    public void showLoadError(String msg) {
        hideLoading();
        showError(msg);
    }

    /**
     * A null list only closes loading and keeps whatever is shown; a non-null list, even an empty
     * one, replaces both the layout manager and the adapter.
     */
    @Override
    public void showHomeworkList(ArrayList<HomeworkDetailItem> list) {
        hideLoading();
        if (list != null) {
            recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
            adapter = new HomeworkDetailAdapter(this, list);
            recyclerView.setAdapter(adapter);
            adapter.setListener(this);
        }
    }

    /**
     * Closes the loading shown in onUnCompleteClick and opens the dialogue practice with the
     * challenge count and voice test count from the task.
     */
    @Override
    public void showSpeechEvaluation(ArrayList<SpeechEvaluationDetailItem> detailList, SpeechEvaluationListUnitItem unitItem, HomeworkDetailItem item) {
        hideLoading();
        startActivity(ManMachineDialogueActivity.createHomeworkIntent(this, item.getBookId(), unitItem, detailList, true, item.getChallengeTimes(), item.getVoicetestTimes(), item.getHomeworkId(), 1, false));
    }

    /**
     * Registers a receiver that reloads the list in place whenever a REFRESH_LIST broadcast
     * arrives; it is kept in refreshReceiver so that onDestroy can unregister it.
     */
    private void onApplySuccess() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The reload here does not call showLoading, so the list is replaced without a
                // loading indicator.
                if ("REFRESH_LIST".equals(intent.getAction())) {
                    // 重新加载作业列表
                    homeworkPresenter.loadHomeworkList(UserCache.getUid(), listItem.getId());
                }
            }
        };
        registerReceiver(refreshReceiver, new IntentFilter("REFRESH_LIST"));
    }


    @Override
    protected void onDestroy() {
        // pauseAll() is called only when getImpl() returns non-null, and this happens before the superclass
        // teardown.
        if (FileDownloader.getImpl() != null) {
            FileDownloader.getImpl().pauseAll();
        }
        // Unregisters the receiver set up through initData; unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so this relies on
        // initData having run.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

}
