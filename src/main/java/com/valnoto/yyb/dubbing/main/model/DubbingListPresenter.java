/*
 * Loads the book list through DubbingListModel and matches each item against its unpacked folder
 * on disk and the update records stored under type "hb". It then passes the list to the view.
 * updateInfos mirrors the DownloadStore records and is reread after each save or delete, so
 * lookups stay in step with the store. The fragment builds download paths from zipFilePath, calls
 * saveUpdateInfo after unpacking and calls removeUpdateInfo when a cache is deleted.
 */
package com.valnoto.yyb.dubbing.main.model;

import android.content.Context;
import android.text.TextUtils;

import com.valnoto.yyb.book.download.model.DownloadStore;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DubbingListPresenter extends ValueHolder<DubbingListModel, DubbingListView> {

    /**
     * An item's folder is looked for at cacheDir plus the item id.
     */
    public String cacheDir = "";
    /**
     * Prefix for downloaded archives; the fragment appends the item id.
     */
    public String zipFilePath = "";

    private List<FileUpdateInfo> updateInfos;
    private String fileType = "hb";
    private DownloadStore downloadStore;
    private String groupId;

    public DubbingListPresenter(Context context, DubbingListView view, String groupId) {

        updateInfos = new ArrayList<>();

        setValues(new DubbingListModel(), view);
        this.groupId = groupId;
        downloadStore = new DownloadStore(context);
        updateInfos = downloadStore.findFileUpdateInfos(fileType);

        zipFilePath = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, "zip");
        cacheDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin);
    }

    /**
     * Linear search on fileId, which holds the remote file path. It returns the first match, or
     * null when nothing matches or the list is empty or null.
     */
    public FileUpdateInfo findUpdateInfo(String filePath){
        FileUpdateInfo info = null;
        if(null != updateInfos && updateInfos.size() > 0){
            for(int i = 0; i < updateInfos.size(); i++){
                if(updateInfos.get(i).fileId.equals(filePath)) {
                    info = updateInfos.get(i);
                    break;
                }
            }
        }
        return info;
    }

    public FileUpdateInfo saveUpdateInfo(String filePath, String updateTime){
        FileUpdateInfo updateInfo = downloadStore.addFileUpdateInfo(fileType, filePath, updateTime);
        // Rereading right after the insert makes the new record visible to findUpdateInfo.
        updateInfos = downloadStore.findFileUpdateInfos(fileType);
        return updateInfo;
    }

    public void loadDubbingList(){
        first.requestDubbingList(groupId,new DubbingListModel.ListCallback() {
            @Override
            public void onListLoaded(List<KanTuPeiYinListItem> list) {
                second.hideLoading();
                for(int i = 0; i < list.size(); i++){
                    KanTuPeiYinListItem item = list.get(i);
                    if(FileUtils.exists(cacheDir + item.getId())){
                        // An existing folder becomes the save path with a trailing slash; a
                        // non-empty save path is what the adapter and fragment treat as cached.
                        item.setSaveFilePath(cacheDir + item.getId() + "/");
                    }else{
                        item.setSaveFilePath("");
                    }
                    item.setSuffix(".zip");
                    if(!TextUtils.isEmpty(item.getFilePath())) {
                        FileUpdateInfo info = findUpdateInfo(item.getFilePath());
                        if (info != null) {
                            if(!TextUtils.isEmpty(item.getSaveFilePath())){
                                // E.g. a record saved with update time A while the server now
                                // sends B flags the item, and tapping it offers the update dialog.
                                if (!info.updateTime.equals(item.getUpdateTime())) {
                                    item.setNeedUpdate(true);
                                }
                            }else{
                                // A record whose folder is gone is stale. It is deleted so the
                                // next completed download stores a fresh one.
                                removeUpdateInfo(item.getFilePath());
                            }
                        }
                    }
                }

                second.onListLoaded(list);
            }

            @Override
            public void onInfo(String info) {

            }

            @Override
            public void onError(String msg) {
                // An error still hides the loading state; the list view keeps whatever adapter it
                // had.
                second.showError(msg);
                second.hideLoading();
            }
        });
    }

    /**
     * 删除更新标识
     * @param filePath
     */
    public void removeUpdateInfo(String filePath){
        FileUpdateInfo updateInfo = findUpdateInfo(filePath);
        // Records with id -1 are skipped and not deleted.
        if(updateInfo != null && updateInfo.id != -1){
            downloadStore.deleteFileUpdateInfo(fileType, updateInfo.id);
            updateInfos = downloadStore.findFileUpdateInfos(fileType);
        }
    }


}
