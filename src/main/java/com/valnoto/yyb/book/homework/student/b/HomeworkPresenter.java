/*
 * Coordinates a student's homework screen: it loads homework lists, word dictation and speech
 * evaluation data through HomeworkModel and hands results to HomeworkView. It also works out where
 * each downloadable resource lives on disk, whether it is already there and whether the server
 * copy is newer. initFromItem or loadLocalState must run before downloadResource, since they pick
 * the download category, zip mode and groupId that path building and update records depend on.
 * Update records live in an SQLFileUpdateInfo table filtered by groupId and are mirrored in
 * fileUpdateInfos, which is reloaded after every add or delete.
 */
package com.valnoto.yyb.book.homework.student.b;

import android.content.Context;
import android.text.TextUtils;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.Constants;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.homework.student.c.HomeworkView;
import com.valnoto.yyb.book.homework.student.model.EmptyHomeworkCallback;
import com.valnoto.yyb.book.homework.student.model.HomeworkModel;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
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

/**
 * 专用于作业流程处理
 */
public class HomeworkPresenter extends ValueHolder<HomeworkModel, HomeworkView> {

    /**
     * Folder for the current book and download category; a resource is found at dirPath +
     * resourceId, as a subfolder in zip mode or with its suffix appended otherwise. Rebuilt by
     * downloadResource, loadLocalState and initFromItem.
     */
    private String dirPath;

    /**
     * Scopes the update records: queryUpdateInfos reads only rows with this value and
     * addUpdateInfo writes it. loadLocalState and initFromItem build it from book id and module id
     * before reloading the cache.
     */
    private String groupId = "";

    /**
     * In-memory copy of the rows for the current groupId, searched by findFileUpdateInfo; starts
     * empty and is replaced wholesale after each add, delete or initialisation.
     */
    private List<FileUpdateInfo> fileUpdateInfos;

    private SQLFileUpdateInfo updateInfoDb;

    /**
     * Download category passed to DownLoadFileDefine.buildFilePath; loadLocalState sets it for
     * modules "8" and "32" and initFromItem for "13" and "25", while other module ids keep
     * whatever value was set before.
     */
    private DownLoadFileDefine.eDownLoadFileName downLoadFileName;

    /**
     * When true, resources are archives: downloadResource saves them under zipPath and the local
     * checks look for an unpacked folder instead of a single file. It is switched on for modules
     * "8", "32" and "25", and no method here sets it back to false.
     */
    private boolean zipMode = false;

    private Constants.FILE_TYPE fileType;

    private String audioSuffix;

    /**
     * Folder that downloadResource saves zip-mode downloads into; read by callers through
     * getZipPath.
     */
    private String zipPath;

    private String zipFilePath;

    /**
     * Written onto the items of modules "8" and "32" by loadLocalState, so their item suffix names
     * the archive.
     */
    private String zipSuffix;


    /**
     * The list starts empty so findFileUpdateInfo works before the first query; the model and view
     * given to setValues are what the other methods call as first and second.
     */
    public HomeworkPresenter(Context ctx, HomeworkView view) {

        updateInfoDb = new SQLFileUpdateInfo(ctx);

        fileUpdateInfos = new ArrayList<>();

        setValues(new HomeworkModel(), view);
    }


    /**
     * Linear search of the cached rows by fileId, returning the first match, or null when nothing
     * matches or the cache is empty. loadLocalState looks rows up by the fixed URL prefix plus the
     * item's file path, initFromItem by the resource entry's file path as it stands.
     */
    public FileUpdateInfo findFileUpdateInfo(String fileId) {

        if (fileUpdateInfos != null && fileUpdateInfos.size() > 0) {

            for (int i = 0; i < fileUpdateInfos.size(); i++) {

                if (fileUpdateInfos.get(i).fileId.equals(fileId)) {

                    return fileUpdateInfos.get(i);
                }
            }
        }
        return null;
    }


    public String getZipPath() {
        return zipPath;
    }

    /**
     * An id of -1 marks an item with no stored row (the local checks set sqlId to -1), so nothing
     * is deleted; otherwise the row is removed and the cache reloaded so later lookups miss it.
     */
    public void deleteUpdateInfo(int id) {


        if (id != -1) {


            updateInfoDb.delete(id);

            fileUpdateInfos = queryUpdateInfos();
        }
    }


    public void downloadResource(Context ctx, HomeworkDetailItem item, FileDownloadListener listener) {


        String moduleId = item.getModuleId();

        String resourceId;

        // Modules "25" and "13" keep their downloadable file in the first entry of the resource
        // list, so that list must not be empty for them; other modules carry the id on the item
        // itself.
        if (moduleId.equals("25") || moduleId.equals("13")) {

            resourceId = (item.getResourceList().get(0)).getId();

        } else {

            resourceId = item.getResourceId();
        }

        String bookId = item.getBookId();
        String fileUrl;
        String saveFilePath;
        // Module "27" builds both folders with an empty book id, so its files are not separated
        // per book; every other module gets book-specific folders.
        if (moduleId.equals("27")) {

            zipPath = DownLoadFileDefine.buildFilePath("", downLoadFileName, "zip");


            dirPath = DownLoadFileDefine.buildFilePath("", downLoadFileName);
        } else {
            zipPath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName, "zip");

            dirPath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName);

        }

        // The target is folder + resourceId + suffix with no separator added, e.g. resourceId "r1"
        // and suffix ".zip" give zipPath + "r1.zip". In zip mode module "25" takes the suffix from
        // its resource entry; otherwise the file goes under dirPath and module "13" takes the
        // suffix from its entry.
        if (isZipMode()) {


            if (moduleId.equals("25")) {

                saveFilePath = zipPath + resourceId +(item.getResourceList().get(0)).getSuffix();
            } else {

                saveFilePath = zipPath + resourceId + item.getSuffix();
            }

        } else {

            if (moduleId.equals("13")) {

                saveFilePath = dirPath + resourceId + (item.getResourceList().get(0)).getSuffix();
            } else {
                saveFilePath = dirPath + resourceId + item.getSuffix();
            }
        }


        // Resource entries of modules "25" and "13" already hold a complete URL; other items hold
        // a relative path that is joined to the fixed URL prefix.
        if (moduleId.equals("25") || moduleId.equals("13")) {

            fileUrl = (item.getResourceList().get(0)).getFilePath();


        } else {


            fileUrl = "http://cdn.example/" + item.getFilePath();
        }

        // The task is only built here, not started: identity encoding asks the server not to
        // compress the body so its length matches the bytes written to disk, progress is reported
        // at most 50 times, and the task goes to CommonUtils.showNotWifiDialog.
        CommonUtils.showNotWifiDialog(ctx, FileDownloader.getImpl().create(fileUrl).setListener(listener)
                .addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(50).setPath(saveFilePath));

    }


    /**
     * Checks whether the item's resource is on disk and whether its update record is stale, then
     * reports through onLocalFileChecked; an item without a module id gets no callback at all.
     */
    public void loadLocalState(final HomeworkDetailItem item) {


        if (item.getModuleId() == null) {
            return;
        }

        String moduleName = item.getModuleId();

        switch (moduleName) {

            // Modules "8" and "32" are zip resources: the item's suffix becomes ".zip" and groupId
            // joins book and module id with a hyphen.
            case "8":
            case "32":

                groupId = item.getBookId() + "-" + item.getModuleId();
                audioSuffix = ".mp3";
                zipMode = true;
                zipSuffix = ".zip";
                downLoadFileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu;
                item.setSuffix(zipSuffix);

                break;
        }


        // Reloaded only after groupId is set, so the cache holds this item's group.
        fileUpdateInfos = queryUpdateInfos();

        String bookId = item.getBookId();

        String resourceId = item.getResourceId();

        zipFilePath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName, "zip");

        dirPath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName);

        // Modules "8" and "32" also need rectInfo.json in the resource's folder. When it is
        // missing it is fetched and saveRectInfo reports the item later, so this call returns
        // before the disk and update checks; a fetch error goes to showError.
        if (item.getModuleId().equals("8") || item.getModuleId().equals("32")) {

            String filePath = DownLoadFileDefine.buildFilePath(bookId, getDownLoadFileName(), item.getResourceId()) + "rectInfo.json";

            if (!FileUtils.exists(filePath)) {

                first.fetchHomeworkFile(UserCache.getUid(), item.getResourceId(), new EmptyHomeworkCallback() {
                    @Override
                    public void onDataDownloaded(String resourceId, String content) {

                        saveRectInfo(item, resourceId, content);
                    }

                    @Override
                    public void onError(String message) {


                        second.showError(message);

                    }
                });

                return;
            }

        }

        // For modules "8" and "32" a folder with a single entry still counts as not downloaded, so
        // saveFilePath stays unset; other zip modules only need the folder to exist, and non-zip
        // modules need dirPath + resourceId + suffix.
        if (isZipMode()) {

            if (FileUtils.exists(dirPath + resourceId)) {
                File file = new File(dirPath + resourceId);

                if (item.getModuleId().equals("8") || item.getModuleId().equals("32")) {


                    //如果它里面的文件超过一个就说明下载完成了
                    if (file.listFiles().length > 1) {
                        item.setSaveFilePath(dirPath + resourceId + "/");
                    }
                } else {

                    item.setSaveFilePath(dirPath + resourceId + "/");
                }


            }
        } else {

            if (FileUtils.exists(dirPath + resourceId + item.getSuffix())) {

                item.setSaveFilePath(dirPath + resourceId + item.getSuffix());
            }
        }

        // With a record and a local copy, the item keeps the row id and is flagged for update when
        // the stored time differs from its update date; with a record but no local copy the row is
        // stale, so it is deleted and sqlId set to -1.
        if (!TextUtils.isEmpty(item.getFilePath())) {

            String netPath = "http://cdn.example/" + item.getFilePath();

            FileUpdateInfo info = findFileUpdateInfo(netPath);
            if (info != null) {
                if (!TextUtils.isEmpty(item.getSaveFilePath())) {
                    item.setSqlId(info.id);
                    if (!info.updateTime.equals(item.getUpdateDate())) {
                        item.setNeedUpdate(true);
                    }
                } else {

                    deleteUpdateInfo(info.id);

                    item.setSqlId(-1);
                }
            }
        }

        // The folder path is reported even when nothing was found; the item's saveFilePath tells
        // the view whether the resource exists.
        second.onLocalFileChecked(item, dirPath + resourceId);
    }

    /**
     * Words already on disk arrive with saveFilePath set by the model; the list item takes the
     * unit name, quantity and resource id from the homework item.
     */
    public void loadWordDictation(HomeworkDetailItem item, Context ctx) {

        first.loadWordDictationList(item, ctx, new EmptyHomeworkCallback() {
            @Override
            public void onWordDictationLoaded(HomeworkDetailItem homeworkDetailItem, List<WordDictationItem> wordDictationItems, String folderPath) {
                WordDictationListItem listItem = new WordDictationListItem();

                listItem.setName(homeworkDetailItem.getUnitName());
                listItem.setQuantity(homeworkDetailItem.getQuantity());
                listItem.setId(homeworkDetailItem.getResourceId());
                second.showWordDictation(listItem, homeworkDetailItem, wordDictationItems, folderPath);
            }

            @Override
            public void onError(String message) {

                second.showLoadError(message);
            }
        });

    }

    /**
     * Stores fetched rect info in rectInfo.json under the book, download category and resourceId,
     * then reports the item without the disk and update checks of loadLocalState. Content is
     * appended, one line per call; loadLocalState only fetches when the file is absent. A write
     * failure goes to showError.
     */
    public void saveRectInfo(final HomeworkDetailItem item, String resourceId, String content) {


        String filePath = DownLoadFileDefine.buildFilePath(item.getBookId(), getDownLoadFileName(), resourceId) + "rectInfo.json";
        try {
            CommonUtils.appendLineToFile(content, filePath);


            second.onLocalFileChecked(item, dirPath + resourceId);
        } catch (IOException e) {

            second.showError(e.getMessage());
        }

    }

    /**
     * The unit is passed through unchanged so the view receives it with the parsed items; load
     * failures go to showLoadError.
     */
    public void loadSpeechEvaluation(final SpeechEvaluationListUnitItem unit, final HomeworkDetailItem item, final Context ctx) {

        first.loadSpeechEvaluation(unit, ctx, item, new EmptyHomeworkCallback() {
            @Override
            public void onSpeechEvaluationLoaded(ArrayList<SpeechEvaluationDetailItem> datas,
                                                 HomeworkDetailItem homeworkDetailItem) {

                second.showSpeechEvaluation(datas, unit, homeworkDetailItem);
            }

            @Override
            public void onError(String message) {

                second.showLoadError(message);
            }
        });

    }


    /**
     * date and key are forwarded as the model's first two request arguments; the list reaching the
     * view is null when the response carried no data.
     */
    public void loadHomeworkList(String date, String key) {

        first.loadHomeworkList(date, key, new EmptyHomeworkCallback() {
            @Override
            public void onHomeworkListLoaded(ArrayList<HomeworkDetailItem> homeworkList) {
                second.showHomeworkList(homeworkList);
            }

            @Override
            public void onError(String message) {

                second.showLoadError(message);
            }
        });

    }


    /**
     * Stores filePath with updateDate under the current groupId and reloads the cache so
     * findFileUpdateInfo sees the row at once; later local checks compare this time with the
     * item's date to set needUpdate.
     */
    public FileUpdateInfo addUpdateInfo(String filePath, String updateDate) {


        FileUpdateInfo info = new FileUpdateInfo();
        info.groupId = groupId;
        info.fileId = filePath;
        info.updateTime = updateDate;
        info = updateInfoDb.add(info);

        fileUpdateInfos = queryUpdateInfos();

        return info;
    }

    public DownLoadFileDefine.eDownLoadFileName getDownLoadFileName() {

        return downLoadFileName;
    }

    /**
     * Prepares a module's first resource entry: picks the download category, builds paths, binds
     * the download service if needed, checks disk and update state, then hands the entry to
     * onResourceReady. The resource list must not be empty.
     */
    public void initFromItem(HomeworkDetailItem item) {

        String bookId = item.getBookId();
        String moduleId = item.getModuleId();


        // Only "13" and "25" are configured, and "25" is a zip module; other ids keep the earlier
        // category and zip mode.
        switch (moduleId) {

            case "13":

                downLoadFileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadPeiTaoYingYin;

                break;
            case "25":

                downLoadFileName = DownLoadFileDefine.eDownLoadFileName.eDownLoadQuWeiLianXi;
                zipMode = true;
                audioSuffix = ".mp3";
                zipSuffix = ".zip";
                fileType = Constants.FILE_TYPE.WEB;


                break;
        }
        zipPath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName, "zip");

        // Binds the FileDownloader service ahead of any downloadResource call; an already
        // connected service is left alone.
        if (!FileDownloader.getImpl().isServiceConnected()) {
            FileDownloader.getImpl().bindService();
        }

        dirPath = DownLoadFileDefine.buildFilePath(bookId, downLoadFileName);

        // Underscore-joined here, and set before the cache reload below so that reload reads this
        // group.
        groupId = bookId + "_" + moduleId;


        DownLoadItem downLoadItem = item.getResourceList().get(0);

        fileUpdateInfos = queryUpdateInfos();

        if (isZipMode()) {

            if (FileUtils.exists(dirPath + downLoadItem.getId())) {
                File file = new File(dirPath + downLoadItem.getId());

                if (moduleId.equals("8") || moduleId.equals("32")) {


                    //如果它里面的文件超过一个就说明下载完成了
                    if (file.listFiles().length > 1) {
                        downLoadItem.setSaveFilePath(dirPath + downLoadItem.getId() + "/");
                    }
                } else {

                    downLoadItem.setSaveFilePath(dirPath + downLoadItem.getId() + "/");
                }
            }
        } else {

            if (FileUtils.exists(dirPath + downLoadItem.getId() + downLoadItem.getSuffix())) {

                downLoadItem.setSaveFilePath(dirPath + downLoadItem.getId() + downLoadItem.getSuffix());
            }
        }

        // The record key is the entry's file path with no URL prefix; the stale-row and needUpdate
        // rules match loadLocalState.
        if (!TextUtils.isEmpty(downLoadItem.getFilePath())) {

            FileUpdateInfo info = findFileUpdateInfo(downLoadItem.getFilePath());
            if (info != null) {
                if (!TextUtils.isEmpty(downLoadItem.getSaveFilePath())) {
                    downLoadItem.setSqlId(info.id);
                    if (!info.updateTime.equals(downLoadItem.getUpdateTime())) {
                        downLoadItem.setNeedUpdate(true);
                    }
                } else {

                    deleteUpdateInfo(info.id);

                    downLoadItem.setSqlId(-1);
                }
            }
        }

        // Reported path is dirPath + entry id whether or not the resource exists; the entry's
        // saveFilePath marks presence.
        second.onResourceReady(downLoadItem, item, dirPath + downLoadItem.getId());

    }


    public String getDirPath() {
        return dirPath;
    }

    public boolean isZipMode() {
        return zipMode;
    }

    /**
     * Parameterised query on groupId; its result replaces the cache wherever this is called.
     */
    public List<FileUpdateInfo> queryUpdateInfos() {
        return updateInfoDb.find("groupId=?", new String[]{groupId});
    }


}
