/*
 * Drives the download screen for one book. The constructor maps the book type to storage folders,
 * zip mode and a file-name kind, and loadDownloadList asks the repository for the matching list.
 * The shared callback marks each returned item with its local save path, purchase need and whether
 * its server update time differs from the stored one, then hands the list to the view.
 * downloadItem then starts, pauses or skips a FileDownloader task per item, or first fetches the
 * rectInfo.json that types 8 and 32 need. Update times are rows of a database table keyed by
 * groupKey, mirrored in updateInfoList.
 */
package com.valnoto.yyb.book.download.model;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.valnoto.yyb.Constants;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.db.SQLFileUpdateInfo;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownLoadPresenter extends ValueHolder<DownloadRepository, DownloadView> {
    /**
     * zipMode is true for book types 25, 8, 32 and 27; it decides whether an item's local copy is
     * a folder named by its id or one file named by id plus suffix.
     */
    private boolean zipMode = false, ready = false, finished = false;
    /**
     * savePath holds finished files or folders, zipSavePath the downloaded archives; groupKey is
     * bookId_bookType, so book 100 of type 8 gives "100_8".
     */
    private String savePath, zipSavePath, audioSuffix = "", zipSuffix = "", bookType, groupKey = "", downloadTag;
    private BookInfoItem bookInfo;
    private Constants.FILE_TYPE fileType;
    private DownLoadFileDefine.eDownLoadFileName fileName;
    /**
     * findUpdateInfo searches only this copy, which loadDownloadList, addUpdateInfo and
     * deleteUpdateInfo reload from the database.
     */
    private List<FileUpdateInfo> updateInfoList = new ArrayList<>();
    private SQLFileUpdateInfo updateInfoDb;
    private DownloadRepository.DownloadCallback downloadCallback = new DownloadRepository.DownloadCallback() {
        @Override
        public void onStatusChanged(int id, int errCode) {
            // The pair (-1, -1) reaches the view as onApplySuccess; any other pair goes to
            // onDownloadResult unchanged.
            if (id == -1 && errCode == -1) {
                second.onApplySuccess();
            } else {
                second.onDownloadResult(id, errCode);
            }
        }

        @Override
        public void onFileFetched(int downloadId, String fileId, String content) {
            // Appends the fetched content as a line to rectInfo.json in the item's folder under
            // this book. On an IOException the view shows the error and gets no onUpdateResult.
            String filePath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), getFileName(), fileId) + "rectInfo.json";
            try {
                File file = new File(filePath);
                CommonUtils.appendLineToFile(content, filePath);
                second.onUpdateResult(-1, downloadId);
            } catch (IOException e) {
                second.showError(e.getMessage());
            }
        }

        @Override
        public void onListenListLoaded(List<DownLoadItem> listenList) {
            second.hideLoading();
            if (listenList != null) {
                for (int i = 0; i < listenList.size(); i++) {
                    DownLoadItem item = listenList.get(i);
                    // Position rule: when the book is not bought, items at index 2 and later need
                    // purchase, so indexes 0 and 1 stay free; type 13 never needs purchase here.
                    item.setNeedBuy(!bookInfo.isBuy() && i >= 2 && !bookType.equals("13"));
                    if (isZipMode()) {
                        if (FileUtils.exists(savePath + item.getId())) {
                            File file = new File(savePath + item.getId());
                            if (bookType.equals("8") || bookType.equals("32")) {
                                // For types 8 and 32 a folder with zero or one entries does not
                                // count, leaving saveFilePath empty so the item shows as not
                                // downloaded.
                                if (file.listFiles().length > 1) {
                                    item.setSaveFilePath(savePath + item.getId() + "/");
                                }
                            } else {
                                item.setSaveFilePath(savePath + item.getId() + "/");
                            }

                        }
                    } else {
                        // Outside zip mode the local copy is one file, e.g. id "u1" with suffix
                        // ".mp3" gives savePath + "u1.mp3".
                        if (FileUtils.exists(savePath + item.getId() + item.getSuffix())) {
                            item.setSaveFilePath(savePath + item.getId() + item.getSuffix());
                        }
                    }

                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        // Rows are matched by the prefixed remote URL, so they must be stored
                        // under that same string. With a local copy the row id is kept and a
                        // differing update time flags the item; without one the row is deleted and
                        // sqlId reset to -1, which also reloads updateInfoList.
                        FileUpdateInfo updateInfo = findUpdateInfo(item.getFilePath());
                        if (null != updateInfo) {
                            if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                                item.setSqlId(updateInfo.id);
                                if (!updateInfo.updateTime.equals(item.getUpdateTime())) {
                                    item.setNeedUpdate(true);
                                }

                            } else {
                                deleteUpdateInfo(updateInfo.id);
                                item.setSqlId(-1);
                            }
                        }

                    }

                }
            }
            second.showListenList(listenList);
        }

        @Override
        public void onInfo(String message) {
            second.hideLoading();
        }

        @Override
        public void onUnitListLoaded(List<UnitDownloadListItem> unitDownloadList) {
            second.hideLoading();
            if (unitDownloadList != null) {
                for (int i = 0; i < unitDownloadList.size(); i++) {
                    UnitDownloadListItem unitItem = unitDownloadList.get(i);
                    for (int j = 0; j < unitItem.getResourceList().size(); j++) {
                        DownLoadItem item = unitItem.getResourceList().get(j);
                        // i counts units, not resources, so every resource in units 0 and 1 stays
                        // free and every resource in later units needs purchase when the book is
                        // not bought.
                        item.setNeedBuy(!bookInfo.isBuy() && i >= 2 && !bookType.equals("13"));
                        if (isZipMode()) {
                            if (FileUtils.exists(savePath + item.getId())) {
                                File file = new File(savePath + item.getId());
                                if (bookType.equals("8") || bookType.equals("32")) {
                                    if (file.listFiles().length > 1) {
                                        item.setSaveFilePath(savePath + item.getId() + "/");
                                    }
                                } else {
                                    item.setSaveFilePath(savePath + item.getId() + "/");
                                }
                            }
                        } else {
                            if (FileUtils.exists(savePath + item.getId() + item.getSuffix())) {
                                item.setSaveFilePath(savePath + item.getId() + item.getSuffix());
                            }
                        }

                        if (!TextUtils.isEmpty(item.getFilePath())) {
                            FileUpdateInfo updateInfo = findUpdateInfo(item.getFilePath());
                            if (null != updateInfo) {
                                if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                                    item.setSqlId(updateInfo.id);
                                    if (!updateInfo.updateTime.equals(item.getUpdateTime())) {
                                        item.setNeedUpdate(true);
                                    }
                                } else {
                                    deleteUpdateInfo(updateInfo.id);
                                    item.setSqlId(-1);
                                }
                            }
                        }
                    }
                }
            }
            second.showUnitList(unitDownloadList);

        }

        @Override
        public void onError(String message) {
            second.hideLoading();
            second.showError(message);
        }

        @Override
        public void onKanTuPeiYinListLoaded(List<KanTuPeiYinListItem> kanTuPeiYinResponse) {
            second.hideLoading();
            if (kanTuPeiYinResponse != null) {
                for (int i = 0; i < kanTuPeiYinResponse.size(); i++) {
                    KanTuPeiYinListItem item = kanTuPeiYinResponse.get(i);
                    // Here purchase need comes from each item's own bought and free flags, not its
                    // position.
                    item.setNeedBuy(!bookInfo.isBuy() && !item.isBuy() && !item.isFree());
                    if (isZipMode()) {
                        if (FileUtils.exists(savePath + item.getId())) {
                            File file = new File(savePath + item.getId());
                            if (bookType.equals("8") || bookType.equals("32")) {
                                if (file.listFiles().length > 1) {
                                    item.setSaveFilePath(savePath + item.getId() + "/");
                                }
                            } else {
                                item.setSaveFilePath(savePath + item.getId() + "/");
                            }
                        }
                    } else {
                        if (FileUtils.exists(savePath + item.getId() + item.getSuffix())) {
                            item.setSaveFilePath(savePath + item.getId() + item.getSuffix());
                        }
                    }

                    if (!TextUtils.isEmpty(item.getFilePath())) {
                        FileUpdateInfo updateInfo = findUpdateInfo(item.getFilePath());
                        if (null != updateInfo) {
                            if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                                item.setSqlId(updateInfo.id);
                                if (!updateInfo.updateTime.equals(item.getUpdateTime())) {
                                    item.setNeedUpdate(true);
                                }
                            } else {
                                deleteUpdateInfo(updateInfo.id);
                                item.setSqlId(-1);
                            }
                        }

                    }
                }
            }
            second.showKanTuPeiYinList(kanTuPeiYinResponse);
        }
    };

    /**
     * Returns the first row whose fileId equals the argument, or null when the list is empty or
     * nothing matches.
     */
    public FileUpdateInfo findUpdateInfo(String fileId) {
        if (updateInfoList != null && updateInfoList.size() > 0) {
            for (int i = 0; i < updateInfoList.size(); i++) {
                if (updateInfoList.get(i).fileId.equals(fileId)) {
                    return updateInfoList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Stores a row under groupKey and reloads the list so findUpdateInfo sees it at once; returns
     * what the database add returns.
     */
    public FileUpdateInfo addUpdateInfo(String fileId, String updateTime) {
        FileUpdateInfo updateInfo = new FileUpdateInfo();
        updateInfo.groupId = groupKey;
        updateInfo.fileId = fileId;
        updateInfo.updateTime = updateTime;
        FileUpdateInfo result = updateInfoDb.add(updateInfo);
        updateInfoList = queryUpdateInfos();
        return result;
    }

    /**
     * -1 is the no-record value of sqlId, so it is skipped without touching the database or
     * reloading.
     */
    public void deleteUpdateInfo(int id) {
        if (id != -1) {
            updateInfoDb.delete(id);
            updateInfoList = queryUpdateInfos();
        }
    }


    public DownLoadPresenter(Context context, String downloadTag, BookInfoItem bookInfo, String bookType, DownloadView view) {
        updateInfoDb = new SQLFileUpdateInfo(context);
        this.bookInfo = bookInfo;
        this.bookType = bookType;
        this.downloadTag = downloadTag;
        // A type outside these five leaves zipMode false and fileName null.
        switch (this.bookType) {
            case "25":
                zipMode = true;
                audioSuffix = ".mp3";
                zipSuffix = ".zip";
                fileType = Constants.FILE_TYPE.WEB;
                fileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadQuWeiLianXi;
                break;
            case "8":
            case "32":
                zipMode = true;
                audioSuffix = ".mp3";
                zipSuffix = ".zip";
                fileType = Constants.FILE_TYPE.WEB;
                fileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu;
                break;
            case "13":
                fileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadPeiTaoYingYin;
                break;
            case "27":
                zipMode = true;
                fileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin;
                savePath = DownLoadFileDefine.buildFilePath("", fileName);
                break;
            case "29":
                fileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadWeiKeTang;
                break;
        }

        // Type 27 builds both paths with an empty book id, so its files do not sit under a
        // per-book folder.
        if (this.bookType.equals("27")) {
            zipSavePath = DownLoadFileDefine.buildFilePath("", fileName, "zip");
            savePath = DownLoadFileDefine.buildFilePath("", fileName);
        } else {
            zipSavePath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), fileName, "zip");
            savePath = DownLoadFileDefine.buildFilePath(bookInfo.getId(), fileName);
        }
        groupKey = bookInfo.getId() + "_" + this.bookType;
        // Binds the FileDownloader service only when it is not already connected.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }
        // Stores the new repository and the view, which the other methods reach as first and
        // second; no method using them may run before this line.
        setValues(new DownloadRepository(), view);
    }

    public void startDownloadTask(int status, int downloadPosition, String unitItemId) {
        // Hands status, position, tag, book id and unit id to the repository's deleteFile; results
        // return through the shared callback.
        first.deleteFile(status, downloadPosition, downloadTag, bookInfo.getId(), unitItemId, downloadCallback);
    }

    public void downloadItem(Context context, int status, int downloadPosition, DownLoadPubItem item, FileDownloadListener downloadListener) {
        // An item needing purchase only triggers showLoading2, and an item already saved goes to
        // onDeleteResult instead of downloading.
        if (item.isNeedBuy()) {
            second.showLoading2();
        } else {
            String savePath;
            if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                second.onDeleteResult(status, downloadPosition);
            } else {
                // these book types need rectInfo.json before the file itself can be downloaded
                if (bookType.equals("8") || bookType.equals("32")) {
                    if (!FileUtils.exists(DownLoadFileDefine.buildFilePath(bookInfo.getId(), getFileName(), item.getId()) + "rectInfo.json")) {
                        startSingleDownload(item.getId(), downloadPosition);
                        return;
                    }
                }
                // Both targets are named id plus suffix, e.g. zipSavePath + "u1.zip" in zip mode.
                if (isZipMode()) {
                    savePath = zipSavePath + item.getId() + item.getSuffix();
                } else {
                    savePath = this.savePath + item.getId() + item.getSuffix();
                }

                // Warn and error do nothing; pending, started and in-progress tasks are paused by
                // download id; any other status, including the initial 0, builds a new task.
                switch (item.getDownLoadStatus()) {
                    case FileDownloadStatus.warn:
                    case FileDownloadStatus.error:
                        break;
                    case FileDownloadStatus.pending:
                    case FileDownloadStatus.progress:
                    case FileDownloadStatus.started:
                        FileDownloader.getImpl().pause(item.getDownLoadId());
                        break;
                    default:
                        // The built task goes to showNotWifiDialog rather than being started here.
                        // Its tag is the Integer position when status is -1, else a string such as
                        // "2-3" for status 2 and position 3; the listener gets at most 50 progress
                        // callbacks, and identity encoding asks for an uncompressed body.
                        CommonUtils.showNotWifiDialog(context, FileDownloader.getImpl().create(item.getFilePath())
                                .setListener(downloadListener)
                                .addHeader("Accept-Encoding", "identity")
                                .setCallbackProgressTimes(50)
                                .setPath(savePath)
                                .setTag(status == -1 ? (Object) Integer.valueOf(downloadPosition) : (Object) (status + "-" + downloadPosition)));
                        break;
                }
            }
        }
    }


    public void startSingleDownload(String id, int downloadPosition) {
        // The reply arrives in onFileFetched, which writes rectInfo.json.
        first.loadFileInfo(downloadTag, id, downloadPosition, downloadCallback);
    }

    public boolean isZipMode() {
        return zipMode;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isFinished() {
        return finished;
    }

    public DownLoadFileDefine.eDownLoadFileName getFileName() {
        return fileName;
    }

    public String getZipSavePath() {
        return zipSavePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void loadDownloadList() {
        // Reloads update rows first so the callback compares against current data, then picks the
        // repository call by book type.
        updateInfoList = queryUpdateInfos();
        switch (bookType) {
            case "25":
                first.loadUnitList(bookInfo.getId(), downloadCallback);
                break;
            case "8":
            case "32":
                first.loadListenList(bookInfo.getId(), downloadCallback);
                break;
            case "13":
                first.loadUnitListByBook(bookInfo.getId(), downloadCallback);
                break;
            case "27":
                first.loadKanTuPeiYinList(downloadTag, bookInfo.getId(), downloadCallback);
                break;
            case "29":
                first.loadUnitListByGroup(bookInfo.getId(), downloadCallback);
                break;
        }
    }

    public void startGroupDownload() {
        first.updateFileState(downloadTag, bookInfo.getId(), bookType, downloadCallback);
    }

    public List<FileUpdateInfo> queryUpdateInfos() {
        // Selects only rows whose groupId equals groupKey, so each book-and-type pair sees its own
        // records.
        return updateInfoDb.find("groupId=?", new String[]{groupKey});
    }


}
