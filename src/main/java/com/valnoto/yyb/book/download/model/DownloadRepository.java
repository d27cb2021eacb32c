/*
 * Wraps the download-related server endpoints. Each public method builds a Retrofit call from the
 * RetrofitManager singleton's API service, wraps an anonymous DataCallback with createCallback
 * from CallbackFactory, and enqueues the call so the request runs asynchronously. Results reach
 * the caller only through the DownloadCallback it passed in, either as raw text or parsed by
 * fastjson into list items. The repository keeps no state between calls, so its methods can be
 * called in any order and several requests may be in flight at once.
 */
package com.valnoto.yyb.book.download.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

import retrofit2.Call;

public class DownloadRepository extends CallbackFactory {

    /**
     * Requests the sendSingleAttachment endpoint for the given group, file and update time. On a
     * model reply it reports the same position and status it was called with, unchanged, so the
     * caller decides what those values mean.
     */
    public void deleteFile(final int position, final int status, String groupId, String fileId, String updateTime, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().sendSingleAttachment(groupId, fileId, updateTime);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                callback.onStatusChanged(position, status);
            }
        };
        // The false flag goes with the onModelReceived hook carrying the result. loadListenList is
        // the only method here that passes true, and the only one that reads onDataReceived.
        call.enqueue(createCallback(false, callback, dataCallback));
    }
    /**
     * Loads the listen list for a page. Unlike the other loaders, its items come from the extra
     * object rather than the model's obj payload.
     */
    public void loadListenList(String pageId, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getListenList(pageId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {
                // The list arrives as a JSON array string under the listenList key of extra and is
                // parsed into DownLoadItem objects, so a value holding two objects yields a
                // two-element list.
                String c = extra.getString("listenList");
                List<DownLoadItem> l = JSON.parseArray(c, DownLoadItem.class);
                callback.onListenListLoaded(l);
            }
            @Override
            public void onModelReceived(BaseCallModel model) {

            }
        };
        call.enqueue(createCallback(true, callback, dataCallback));
    }

    /**
     * Calls the getRectInfo endpoint and passes the obj payload to the caller as its string form,
     * unparsed. It also passes the position and fileId captured from this call so the caller can
     * match the reply to a row.
     */
    public void loadFileInfo(String groupId, final String fileId, final int position, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getRectInfo(groupId, fileId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {
            }
            @Override
            public void onModelReceived(BaseCallModel model) {
                callback.onFileFetched(position, fileId, model.obj.toString());
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    public void loadKanTuPeiYinList(String bookId, String unitId, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getDubbingList(bookId, unitId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {

            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                // A null obj is reported as a null list, not an empty one, so
                // onKanTuPeiYinListLoaded must handle null.
                if (model.obj != null) {
                    List<KanTuPeiYinListItem> l = JSON.parseArray(model.obj.toString(), KanTuPeiYinListItem.class);
                    callback.onKanTuPeiYinListLoaded(l);
                } else {
                    callback.onKanTuPeiYinListLoaded(null);
                }
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }



    /**
     * Calls the sendAllResourcesToEmail endpoint. On a model reply it reports a status change with
     * -1 for both position and status, which carries no row position.
     */
    public void updateFileState(String groupId, String fileId, String updateTime, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().sendAllResourcesToEmail(groupId, fileId, updateTime);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {

            }
            @Override
            public void onModelReceived(BaseCallModel model) {
                callback.onStatusChanged(-1, -1);
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    /**
     * The three unit-list loaders differ only in endpoint: getVideoList here, getMicroVideoList
     * and getQwResources below. All of them parse obj into UnitDownloadListItem and report through
     * onUnitListLoaded, so the callback cannot tell which request answered.
     */
    public void loadUnitListByBook(String groupId, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getVideoList(groupId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {

            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                // A null obj gives a null list to onUnitListLoaded; otherwise the string form of
                // obj is parsed as a JSON array.
                if (model.obj != null) {
                    List<UnitDownloadListItem> l = JSON.parseArray(model.obj.toString(), UnitDownloadListItem.class);
                    callback.onUnitListLoaded(l);
                } else {
                    callback.onUnitListLoaded(null);
                }
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    public void loadUnitListByGroup(String groupId, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getMicroVideoList(groupId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {

            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                if (model.obj != null) {
                    List<UnitDownloadListItem> l = JSON.parseArray(model.obj.toString(), UnitDownloadListItem.class);
                    callback.onUnitListLoaded(l);
                } else {
                    callback.onUnitListLoaded(null);
                }
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    public void loadUnitList(String bookId, final DownloadCallback callback) {
        Call<org.json.JSONObject> call = RetrofitManager.getInstance().getApiService().getQwResources(bookId);
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject extra) {

            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                if (model.obj != null) {
                    List<UnitDownloadListItem> l = JSON.parseArray(model.obj.toString(), UnitDownloadListItem.class);
                    callback.onUnitListLoaded(l);
                } else {
                    callback.onUnitListLoaded(null);
                }
            }
        };
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    /**
     * Result sink shared by every request above. It extends MessageCallback and is handed to
     * createCallback together with the DataCallback.
     */
    public interface DownloadCallback extends MessageCallback {
        void onListenListLoaded(List<DownLoadItem> l);
        void onFileFetched(int position, String fileId, String response);
        void onUnitListLoaded(List<UnitDownloadListItem> unitListItems);
        void onStatusChanged(int position, int status);
        void onKanTuPeiYinListLoaded(List<KanTuPeiYinListItem> list);
    }
}
