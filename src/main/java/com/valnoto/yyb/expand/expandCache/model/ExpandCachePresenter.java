/*
 * Reads and changes cached-video records in SQLVideoCacheInfo, reporting results to an
 * ExpandCacheView. Each load or delete runs on a new Thread, then posts a Message whose what code
 * selects the view callback in messageHandler. The codes are 0 for play items, 1 for directory
 * groups, 2 for a finished delete, 3 for directory files and 4 for unfinished tasks. The view is
 * stored by setValues and read back as second when a message arrives; a null view drops the
 * result. downloadDir is fixed at construction and is the base for directory and item paths.
 */
package com.valnoto.yyb.expand.expandCache.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExpandCachePresenter extends ValueHolder<CallbackFactory,ExpandCacheView> {
    Context context;
    ExpandDirectoryItem directoryItem;
    SQLVideoCacheInfo cacheDb;
    String downloadDir;

    /**
     * downloadDir ends at the directory's id when directoryItem is given, and at the "idiom" level
     * otherwise. mergeDownloadState reads directoryItem's id, so it needs a non-null
     * directoryItem.
     */
    public ExpandCachePresenter(Context context, ExpandDirectoryItem directoryItem, ExpandCacheView view){
        this.context = context;
        cacheDb = new SQLVideoCacheInfo(context);
        this.directoryItem = directoryItem;
        if(directoryItem !=null){
            downloadDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eExpand, "idiom", directoryItem.getId());
        }else{
            downloadDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eExpand, "idiom");
        }
        // The view passed here is what messageHandler later reads as second.
        setValues(new CallbackFactory(),view);


    }

    /**
     * Runs on the caller's thread, unlike the load and delete methods, and returns whatever add
     * gives back.
     */
    public VideoCacheInfo addCacheInfo( VideoCacheInfo info){
       return cacheDb.add(info);
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void deleteCacheInfo(int id){
        cacheDb.delete(id);
    }

    /**
     * Lists the finished files (state=1) of one directory and replaces each stored size with the
     * size on disk. A file whose size cannot be read keeps its stored size. The list arrives at
     * the view as message 3.
     */
    public void loadDirectoryFiles(String dirId){
        final String kdirId = dirId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoCacheInfo> dirFiles = cacheDb.find("dirId=? and state=1", new String[]{kdirId});
                for (int i=0;i<dirFiles.size();i++){
                    VideoCacheInfo info = dirFiles.get(i);
                    //加入实际大小
                    try {
                        long size = FileUtils.getFileSize(new File(info.getPath()));
                        info.setSize((int)size);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                // obtainMessage takes a pooled Message already targeted at messageHandler.
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =3;
                msg.obj = dirFiles;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A Handler built with no Looper argument uses the Looper of the constructing thread. The
     * presenter must therefore be created on a thread that has one, and the view callbacks run on
     * that thread.
     */
    private Handler messageHandler = new Handler(){

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case 0:
                    if(second!=null) second.showPlayItems((List<ExpandVideoItem>)message.obj);
                    break;
                case 1:
                    if(second!=null) second.showDirectoryGroups((List<VideoCacheInfo>)message.obj);
                    break;
                case 2:
                    if(second!=null) second.onDeleteFinished();
                    break;
                case 3:
                    if(second!=null) second.showDirectoryFiles((List<VideoCacheInfo>)message.obj);
                    break;
                case 4:
                    if(second!=null) second.showUnfinishedTasks((List<VideoCacheInfo>)message.obj);
                    break;
            }
        }
    };

    /**
     * Reconciles the episode list with this directory's cache records, then delivers the same list
     * object as message 0.
     */
    public void mergeDownloadState(ArrayList<ExpandVideoItem> items) {
        final ArrayList<ExpandVideoItem> kitems = items;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoCacheInfo> dirFiles = cacheDb.find("dirId = ?", new String[]{directoryItem.getId()});
                List<String> fileIds = new ArrayList<String>();
                List<VideoCacheInfo> validFiles = new ArrayList<VideoCacheInfo>();
                for (int i=0;i<dirFiles.size();i++){
                    VideoCacheInfo info = dirFiles.get(i);
                    //移除无效的文件
                    if(info.getState()==1 && !FileUtils.exists(info.getPath())){
                        deleteCacheInfo(info.getId());
                    }else {
                        fileIds.add(info.getFileId());
                        validFiles.add(info);
                    }
                }

                for (int i=0;i<kitems.size();i++){
                    ExpandVideoItem item = kitems.get(i);
                    // Every item is first reset to not downloading, so ids or statuses from an
                    // earlier merge do not carry over.
                    item.setDownLoadId(-1);
                    item.setDownLoadStatus(0);
                    // A saved path that points to a missing file is cleared.
                    if(!TextUtils.isEmpty(item.getSaveFilePath()) && !FileUtils.exists(item.getSaveFilePath())){
                        item.setSaveFilePath("");
                        item.setDownLoadId(-1);
                        item.setDownLoadStatus(0);
                    }
                    // Items are matched by id against each record's fileId. indexOf returns the
                    // first match, so with two records for the same fileId, the one earlier in the
                    // query result wins.
                    if(fileIds.contains(item.getId())){
                        VideoCacheInfo info = validFiles.get(fileIds.indexOf(item.getId()));
                        if(info !=null){
                            item.setCoverImage(info.getThumbnail());
                            item.setSqlId(info.getId());
                            // State 0 re-enqueues the download to downloadDir followed directly by
                            // the item id, with no separator added here, and sets status 1. Any
                            // other state takes the record's path as the saved file.
                            if(info.getState()==0){
                                String savePath = getDownloadDir()+item.getId();
                                int downLoadId = DownloadManager.getInstance().enqueueDownload(item.getVideoPath(),savePath,info);
                                item.setDownLoadId(downLoadId);
                                item.setDownLoadStatus(1);//正在缓冲中
                            }else{
                                item.setSaveFilePath(info.getPath()); //已经缓存完成的
                            }
                        }
                    }
                }
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =0;
                msg.obj = kitems;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * For each entry, removes the folder at downloadDir plus its dirId and passes that dirId to
     * the database delete. Message 2 is sent once all entries are done.
     */
    public void deleteDirectories(final List<VideoCacheInfo> dirs){

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<dirs.size();i++){
                    FileUtils.deleteFile(downloadDir + dirs.get(i).getDirId());
                    cacheDb.delete(dirs.get(i).getDirId());
                }
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =2;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds per-directory summaries from videoCacheDirGroup, taking size from the folder on disk
     * and capping the count at the stored number. A stored 10 with 12 files on disk stays 10,
     * while 7 files gives 7. If either disk call fails, both stored values are kept.
     */
    public void loadDirectoryGroups(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoCacheInfo> dirGroups = cacheDb.videoCacheDirGroup();
                for (int i=0;i<dirGroups.size();i++){
                    VideoCacheInfo info = dirGroups.get(i);
                    try {
                        //加入实际大小
                        long size = FileUtils.getFileSize(new File(downloadDir+info.getDirId()));
                        int realNum = FileUtils.getFileCount(downloadDir+info.getDirId());
                        if(realNum>info.getNum()) realNum = info.getNum();
                        info.setNum(realNum);
                        info.setSize((int)size);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =1;
                msg.obj = dirGroups;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

    public void updateCacheInfo(VideoCacheInfo info) {
        cacheDb.updata(info);
    }

    /**
     * Deletes each file at its path and its record by id, then sends message 2.
     */
    public void deleteCacheFiles(final List<VideoCacheInfo> infos){
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<infos.size();i++){
                    VideoCacheInfo info = infos.get(i);
                    FileUtils.deleteFile(info.getPath());
                    cacheDb.delete(info.getId());
                }
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =2;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Loads every record in state 0, with no selection arguments, and delivers it as message 4.
     */
    public void loadUnfinishedTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VideoCacheInfo> infos = cacheDb.find("state=0", new String[]{});
                Message msg = messageHandler.obtainMessage();
                if(msg==null) msg = new Message();
                msg.what =4;
                msg.obj = infos;
                if(messageHandler!=null) messageHandler.sendMessage(msg);
            }
        }).start();
    }

}
