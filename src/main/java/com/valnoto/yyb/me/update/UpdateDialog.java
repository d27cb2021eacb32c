/*
 * Shows the app-update dialog, downloads the new APK and hands it to the system installer. A
 * dialog built with an UpdateItem shows it straight away; one built without an item asks
 * UpdatePresenter, which fetches through UpdateModel and calls showUpdate back. The ok button's
 * integer tag is the download state: 0 starts a download, 1 pauses it and 2 resumes it. The
 * download listener changes that tag as the library reports progress. The version the user
 * dismissed is kept in the "IGNORE_VERSION_CODE" preference and compared against
 * UpdateItem.getVersionNum to suppress later automatic prompts.
 */
package com.valnoto.yyb.me.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateDialog extends BaseDialogFragment<UpdatePresenter> implements View.OnClickListener, UpdateView {
    private LinearLayout msgLayout;
    private TextView titleView;
    private TextView contentView;
    private Button okButton;
    private Button cancelButton;

    /**
     * Null until it arrives in the arguments or through showUpdate; lazyLoad treats null as "check
     * still pending".
     */
    private UpdateItem updateItem;
    private boolean showIgnore = false;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Created when a download starts or resumes; the cancel button pauses it if it exists.
     */
    private BaseDownloadTask downloadTask;
    private FileDownloadListener downloadListener;
    /**
     * Set once when the first download starts and reused on resume, so a resumed task writes to
     * the same file.
     */
    private String apkPath;

    public UpdateDialog() {

    }

    /**
     * Decides whether to show before attaching the dialog: it shows when showIgnore forces it, or
     * when the server wants an update whose versionNum was not dismissed earlier. isIgnoredVersion
     * reads through the application context, so it works on a fragment that is not yet attached.
     */
    public static void show(Activity activity, UpdateItem item, boolean showIgnore) {
        UpdateDialog dialog = new UpdateDialog();
        boolean ignoreCode = dialog.isIgnoredVersion(item);
        if (showIgnore || (!ignoreCode && item.isneedupdate())) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", item);
            bundle.putBoolean("isShowIgnore", showIgnore);
            dialog.setArguments(bundle);
            dialog.showFragment(activity, dialog);
        }
    }

    /**
     * Shows the dialog with no item, so lazyLoad starts a server check and fills the dialog once
     * the result comes back.
     */
    public static void show(Activity activity, boolean showIgnore) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShowIgnore", showIgnore);
        dialog.setArguments(bundle);
        dialog.showFragment(activity, dialog);
    }

    /**
     * Runs from initView and again from showUpdate, so it looks up the views each time and resets
     * the ok tag to 0. With no item it shows a checking message and requests one. With an item
     * that needs updating it shows version and description, wires the ok button and publishes the
     * version. Otherwise it only relabels cancel to close the dialog.
     */
    private void lazyLoad() {
        titleView = findTextView(R.id.update_title);
        contentView = findTextView(R.id.update_content);
        msgLayout = (LinearLayout) findView(R.id.update_msg);
        progressLayout = (LinearLayout) findView(R.id.update_progress);
        progressBar = (ProgressBar) findView(R.id.update_progressbar);
        progressText = findTextView(R.id.update_progress_text);
        okButton = findButton(R.id.update_ok);
        okButton.setTag(0);
        cancelButton = findButton(R.id.update_cancel);
        cancelButton.setOnClickListener(this);

        titleView.setText("版本更新");
        if (updateItem == null) {
            contentView.setText("检查更新中");
            okButton.setVisibility(View.GONE);
            presenter.requestUpdate();
        } else {
            if (updateItem.isneedupdate()) {
                titleView.setText("发现新版本:" + updateItem.getVersion());
                okButton.setVisibility(View.VISIBLE);
                contentView.setText(updateItem.getDesc());
                okButton.setOnClickListener(this);
                // A forced update hides cancel, so the user cannot dismiss it or record the
                // version as ignored; any stored ignore value is cleared.
                if (updateItem.ismustupdate()) {
                    CommonUtils.removePreference(getActivity(), "IGNORE_VERSION_CODE");
                    cancelButton.setVisibility(View.GONE);
                } else {
                    // A stored ignore value for a different version is stale, so it is dropped; a
                    // matching one is kept.
                    if (!isIgnoredVersion(updateItem)) {
                        CommonUtils.removePreference(getActivity(), "IGNORE_VERSION_CODE");
                    }
                }
                // The new version string goes into UserCache.token and is sent in a broadcast with
                // the "version" extra, so other screens can show that an update exists; the token
                // is cleared when the app is current.
                UserCache.token = updateItem.getVersion();
                if(activity != null && !activity.isFinishing()) {
                    Intent intent = new Intent();
                    intent.setAction("com.valnoto.yyb.me.update");
                    intent.putExtra("version",updateItem.getVersion());
                    activity.sendBroadcast(intent);
                }
            } else {
                UserCache.token = null;
                contentView.setText("已经是最新版本");
                cancelButton.setText("确定");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dialog_update;
    }

    @Override
    protected void initView(View mRootView) {
        // The presenter must exist before lazyLoad, which may call presenter.requestUpdate. The
        // arguments must be read first because updateItem selects lazyLoad's branch.
        presenter = new UpdatePresenter(this);
        if (getArguments() != null) {
            showIgnore = getArguments().getBoolean("isShowIgnore", false);
            if (getArguments().get("item") != null)
                updateItem = (UpdateItem) getArguments().getSerializable("item");
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Only the back key returns true; other keys are not consumed and keep their default
            // handling.
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // the back key is always consumed
                boolean result = keyCode == KeyEvent.KEYCODE_BACK;
                if (result) {
                    if (updateItem != null) {
                        if (updateItem.ismustupdate()) {
                            return result;
                        }
                    }
                }
                return result;
            }
        });
        lazyLoad();
    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {

    }

    @Override
    public void showUpdate(UpdateItem updateItem) {
        this.updateItem = updateItem;
        lazyLoad();
    }

    @Override
    public boolean shouldShowTitle() {
        return false;
    }



    /**
     * Compares the stored versionNum with the item's; a null item versionNum gives false because
     * equals(null) is false.
     */
    public boolean isIgnoredVersion(UpdateItem item) {
        String ignoreVersionId = CommonUtils.getString2(App.getAppContext(), "IGNORE_VERSION_CODE", "");
        if (ignoreVersionId.equals(item.getVersionNum())) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel:
                if (downloadTask != null) {
                    downloadTask.pause();
                }
                // Dismissing a version that needs updating records its versionNum, so
                // show(activity, item, false) will skip that version later.
                if (updateItem != null) {
                    if (updateItem.isneedupdate()) {
                        CommonUtils.saveString(getActivity(), "IGNORE_VERSION_CODE", updateItem.getVersionNum());
                    }
                }
                dismissSelf();
                break;
            case R.id.update_ok:
                // The tag moves 0 → 1 when the listener reports pending, and 1 → 2 when it reports
                // paused; case 2 starts a new task, whose pending callback sets 1 again.
                int tag = (int) okButton.getTag();
                switch (tag) {
                    case 0:
                        CommonUtils.removePreference(getActivity(), "IGNORE_VERSION_CODE");
                        // Creates the listener before the task is built, because setListener takes
                        // whatever downloadListener holds at that moment.
                        onFirstHidden();
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                        String filename = dateFormat.format(new Date());
                        // The path is the upgrade download directory plus an eight-digit yyyyMMdd
                        // day stamp, an underscore, the versionNum and ".apk"; versionNum "35"
                        // gives "<dir><yyyyMMdd>_35.apk".
                        apkPath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileZiDongShengJi);
                        apkPath = apkPath + filename + "_" + updateItem.getVersionNum() + ".apk";
                        // The identity encoding asks the server for an uncompressed body, so the
                        // byte counts in the progress callbacks refer to the file itself; progress
                        // is reported up to 100 times.
                        downloadTask = FileDownloader.getImpl().create(updateItem.getRemoteurl()).addHeader("Accept-Encoding", "identity")
                                .setCallbackProgressTimes(100).setListener(downloadListener).setPath(apkPath);
                        downloadTask.start();
                        break;
                    case 1:
                        // Reached only after pending has set the tag to 1, which happens after
                        // case 0 or 2 has assigned downloadTask.
                        downloadTask.pause();
                        break;
                    case 2:
                        // Builds a fresh task for the same url and apkPath, because a paused task
                        // is not restarted here.
                        downloadTask = FileDownloader.getImpl().create(updateItem.getRemoteurl()).addHeader("Accept-Encoding", "identity")
                                .setCallbackProgressTimes(100).setListener(downloadListener).setPath(apkPath);
                        downloadTask.start();
                        break;
                }
                break;
        }
    }

    /**
     * Builds the listener that links download events to the views and to the ok button's state
     * tag.
     */
    private void onFirstHidden() {
        downloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                msgLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                // Hides the message, shows the progress bar and turns the ok button into pause.
                okButton.setTag(1);
                okButton.setText("暂停");
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                CommonUtils.showToastIfNotEmpty(getActivity(), e.getMessage());
            }

            @Override
            protected void retry(BaseDownloadTask task, Throwable ex, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Progress is the fraction times 100, truncated: 512 of 2048 bytes gives 0.25,
                // shown as 25%.
                double value = soFarBytes / (double)totalBytes;
                int progress = (int)(value * 100);
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                progressBar.setProgress(100);
                progressText.setText(100 + "%");
                // Pins the bar at 100% before installing, because truncation can leave the last
                // progress callback below 100.
                installApk();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Marks the task as paused so the next ok click resumes it.
                okButton.setTag(2);
                okButton.setText("继续");
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
    }

    /**
     * Acts only while the host activity is alive and a download path exists. It then opens the APK
     * with the package-archive MIME type in a new task.
     */
    private void installApk() {
        if(getActivity() != null && !getActivity().isFinishing()) {
            if (!TextUtils.isEmpty(apkPath)) {
                File apkfile = new File(apkPath);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24，使用FileProvider兼容安装apk
                    Uri apkUri = FileProvider.getUriForFile(getActivity(), getResources().getString(R.string.fileprovider_authority),
                            apkfile);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
                }
                getActivity().startActivity(i);
                // Ends this app's own process right after starting the installer.
                android.os.Process.killProcess(android.os.Process.myPid());
                if(!updateItem.ismustupdate()) {
                    dismissSelf();
                }
            }
        }
    }


}
