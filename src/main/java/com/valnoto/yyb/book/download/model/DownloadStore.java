/*
 * Holds local download bookkeeping: a SQLite-backed table of file update records per group, a
 * cached copy of one group's records, and a fixed table of download categories keyed by string id.
 * The constructor needs a Context to open the database and then fills the categories, so the store
 * is ready as soon as it is built. After each add or delete, the cache is re-read from the
 * database for that group, which keeps it in step with the stored rows.
 */
package com.valnoto.yyb.book.download.model;

import android.content.Context;

import com.valnoto.yyb.Constants;
import com.valnoto.yyb.framework.db.SQLFileUpdateInfo;
import com.valnoto.yyb.framework.db.entity.FileUpdateInfo;
import com.valnoto.yyb.framework.model.BaseModel;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.model.RequestDefine;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class DownloadStore extends BaseModel {
    private SQLFileUpdateInfo fileUpdateInfoDb;
    /**
     * Cache of the most recently refreshed group's records; each refresh replaces it rather than
     * merging into it.
     */
    private List<FileUpdateInfo> fileUpdateInfos = new ArrayList<FileUpdateInfo>();
    private Dictionary<String, DownLoadTaskConfig> categories;
    public String defaultFileId = "";
    public String defaultGroupId  = "";
    private Context context;

    /**
     * Stores uploadTime in the record's updateTime field and returns whatever the database add
     * returned; the cache is then reloaded for groupId.
     */
    public FileUpdateInfo addFileUpdateInfo(String groupId, String fileId, String uploadTime) {
        FileUpdateInfo fileUpdateInfo = new FileUpdateInfo();
        fileUpdateInfo.groupId = groupId;
        fileUpdateInfo.fileId = fileId;
        fileUpdateInfo.updateTime = uploadTime;
        FileUpdateInfo updateInfo = fileUpdateInfoDb.add(fileUpdateInfo);
        this.fileUpdateInfos = findFileUpdateInfos(groupId);
        return updateInfo;
    }

    public List<FileUpdateInfo> findFileUpdateInfos(String groupId) {
        return fileUpdateInfoDb.find("groupId=?", new String[] {groupId});
    }

    /**
     * An id of -1 is treated as no record: nothing is deleted and the cache is left as it was.
     */
    public void deleteFileUpdateInfo(String groupId, int id) {
        if (id != -1) {
            fileUpdateInfoDb.delete(id);
            this.fileUpdateInfos = findFileUpdateInfos(groupId);
        }
    }

    public DownloadStore(Context context) {
        this.context = context;
        fileUpdateInfoDb = new SQLFileUpdateInfo(this.context);
        initCategories();
    }

    private void initCategories() {
        // Hashtable rejects null keys and values, so every config must be non-null. Each key
        // equals the first constructor argument of its config.
        categories = new Hashtable<String, DownLoadTaskConfig>();
        categories.put("8", new DownLoadTaskConfig("8", "图书点读", "listenList", RequestDefine.eRequestURL.eTuShuDianDuList, true, false, false, DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu, ".mp3", ".zip", Constants.FILE_TYPE.WEB));
        categories.put("13", new DownLoadTaskConfig("13", "配套影音", "videoList", RequestDefine.eRequestURL.ePeiTaoyingyinList, false, false, false, DownLoadFileDefine.eDownLoadFileName.eDownLoadPeiTaoYingYin, "", "", null));
        categories.put("25", new DownLoadTaskConfig("25", "趣味练习", "resourceList", RequestDefine.eRequestURL.eQuWeiLianXiList, true, false, false, DownLoadFileDefine.eDownLoadFileName.eDownLoadQuWeiLianXi, ".mp3", ".zip", Constants.FILE_TYPE.WEB));
        // Category 27 passes an empty third argument. Categories 13, 27 and 29 pass empty
        // extensions and a null file type, unlike 8 and 25.
        categories.put("27", new DownLoadTaskConfig("27", "看图配音", "", RequestDefine.eRequestURL.eKanTuPeiYinList, true, false, false, DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, "", "", null));

        categories.put("29", new DownLoadTaskConfig("29", "微课堂", "videoList", RequestDefine.eRequestURL.eWeiKeTangList, false, false, false, DownLoadFileDefine.eDownLoadFileName.eDownLoadWeiKeTang, "", "", null));
    }


}
