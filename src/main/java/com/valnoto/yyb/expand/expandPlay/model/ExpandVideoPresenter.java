/*
 * Pages expand videos for one directory and checks each one against the local download cache
 * before passing it to ExpandVideoView. The constructor fixes the directory's download folder and
 * loads its cache rows from SQLVideoCacheInfo into a map keyed by file id. For each loaded page,
 * items whose file exists locally get a save path. When the cached file time differs from the
 * item's update date, the file, the row and the map entry are removed. Page one replaces the list
 * and stores the totals, and later pages are appended.
 */
package com.valnoto.yyb.expand.expandPlay.model;

import android.content.Context;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandVideoPresenter extends ValueHolder<ExpandVideoModel, ExpandVideoView> {
    ExpandDirectoryItem directory;

    int pageSize = 50;
    int page = 1;
    int totalCount = 0;
    int totalPages = 1;
    Context context;
    SQLVideoCacheInfo cacheDb;
    /**
     * Cache rows keyed by file id. The map is filled once in the constructor and shrinks as
     * outdated files are removed.
     */
    HashMap<String, VideoCacheInfo> cacheInfoMap;
    String downloadDir;

    public ExpandVideoPresenter(Context context, ExpandVideoView view, ExpandDirectoryItem directory) {
        this.context = context;
        this.directory = directory;
        setValues(new ExpandVideoModel(), view);
        // Download folder for this directory. Item files are found by appending the item id
        // directly to this path.
        downloadDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eExpand, "idiom", directory.getId());
        loadCacheInfo();
    }

    private void loadCacheInfo() {
        cacheDb = new SQLVideoCacheInfo(context);
        // Only rows whose dirId matches this directory are loaded.
        List<VideoCacheInfo> array = cacheDb.find("dirId=?", new String[]{directory.getId()});
        cacheInfoMap = new HashMap<>();
        for (int i = 0; i < array.size(); i++) {
            VideoCacheInfo d = array.get(i);
            // If two rows share a file id, the last one found is kept.
            cacheInfoMap.put(d.getFileId(), d);
        }
    }

    public void loadPage(String resourceId) {
        first.loadVideos(UserCache.getUid(), resourceId, pageSize, page, listener);
    }

    public void loadNextPage(String resourceId) {
        page++;
        // Keeps page at most totalPages + 1. Example: with totalPages 3 and page 3, page becomes
        // 4, and further calls keep it at 4.
        if (page > totalPages) {
            page = totalPages + 1;
        }
        loadPage(resourceId);
    }


    private ExpandVideoModel.VideoListListener listener = new ExpandVideoModel.VideoListListener() {
        @Override
        public void onVideosLoaded(int totalCount, int totalPage, List<ExpandVideoItem> expandVideoItems) {
            second.hideLoading();
            if (expandVideoItems == null) {
                expandVideoItems = new ArrayList<>();
            }

            for (int i = 0; i < expandVideoItems.size(); i++) {
                ExpandVideoItem item = expandVideoItems.get(i);
                // The id is joined with no separator, so downloadDir must already end with one.
                String path = downloadDir + item.getId();

                if (FileUtils.exists(path)) {
                    item.setSaveFilePath(path);

                    //需要判断远程的更新时间和本地保存的时间
                    if (cacheInfoMap.containsKey(item.getId())) {
                        // A differing time, older or newer, marks the local copy as outdated. Its
                        // row, file and map entry are removed and the save path is cleared, so the
                        // item no longer points to a downloaded file.
                        if (cacheInfoMap.get(item.getId()).getFileTime() != item.getUpdateDate()) {
                            //需要从新下载
                            item.setNeedUpdate(true);
                            cacheDb.delete(item.getSqlId());
                            FileUtils.deleteFile(item.getSaveFilePath());
                            item.setNeedUpdate(false);
                            item.setSaveFilePath("");
                            cacheInfoMap.remove(item.getId());
                        }
                    }
                }
            }

            // Totals are taken only from page one. Every other page is appended to what the view
            // already shows.
            if (page == 1) {
                ExpandVideoPresenter.this.totalCount = totalCount;
                ExpandVideoPresenter.this.totalPages = totalPage;
                second.showVideos2(expandVideoItems);
            } else {
                second.appendVideos2(expandVideoItems);
            }
        }

        @Override
        public void onInfo(String info) {

        }

        // An error hides the spinner and shows the message. The page counter is stepped back so the
        // failed page is requested again.
        @Override
        public void onError(String error) {
            second.hideLoading();
            // The counter is never stepped below 1, so a failed first page is simply requested as
            // page 1 again.
            if (page > 1) {
                page--;
            }

            second.showError(error);
        }
    };


}
