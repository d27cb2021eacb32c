/*
 * Fetches the download lists for one book id asynchronously and hands the parsed results to a
 * DownloadCallback. Each fetch method calls a different endpoint through the shared Retrofit
 * service and queues the request. The unit list and the click-read list both come from the reply's
 * obj field as UnitDownloadListItem arrays, and both go to onUnitList. The resource list is read
 * from the "listenList" key inside attributes and goes to onResourceList. Network errors and
 * business errors both end in onError, which gets the server's msg for a business error.
 */
package com.valnoto.yyb.book.homework.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDownloadModel extends CallbackFactory {

    public void fetchUnitList(String curBookId, DownloadCallback callback) {
        RetrofitManager.getInstance().getApiService().getQwResources(curBookId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {
                // A reply with no obj is passed on as a null list, not an empty one, so receivers
                // must treat null as "nothing to show".
                if (model.obj != null) {
                    // fastjson parses the string form of obj as a JSON array and maps each element
                    // onto UnitDownloadListItem.
                    List<UnitDownloadListItem> data = JSON.parseArray(model.obj.toString(), UnitDownloadListItem.class);
                    callback.onUnitList(data);
                } else {
                    callback.onUnitList(null);
                }
            }

            @Override
            public void showError(String error) {
                callback.onError(error);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    /**
     * Parses the reply exactly as fetchUnitList does, and also reports through onUnitList. A
     * callback shared by both fetches cannot tell which request a list came from, so each request
     * needs its own callback instance.
     */
    public void fetchClickReadList(String curBookId, DownloadCallback callback) {
        RetrofitManager.getInstance().getApiService().getVideoList(curBookId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {
                if (model.obj != null) {
                    List<UnitDownloadListItem> data = JSON.parseArray(model.obj.toString(), UnitDownloadListItem.class);
                    callback.onUnitList(data);
                } else {
                    callback.onUnitList(null);
                }
            }

            @Override
            public void showError(String error) {
                callback.onError(error);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    public void fetchResourceList(String curBookId, DownloadCallback callback) {
        RetrofitManager.getInstance().getApiService().getListenList(curBookId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {
                // Unlike the other two fetches, this one ignores obj: the payload sits in
                // attributes.
                if (model.attributes != null) {
                    // The fully qualified fastjson JSONObject keeps it apart from the org.json
                    // JSONObject imported for the callback's type parameter.
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(model.attributes.toString());
                    // The array under "listenList" is read back as a string and then parsed as a
                    // list of DownLoadItem.
                    List<DownLoadItem> data = JSON.parseArray(obj.getString("listenList"), DownLoadItem.class);
                    callback.onResourceList(data);
                } else {
                    callback.onResourceList(null);
                }
            }

            @Override
            public void showError(String error) {
                callback.onError(error);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    /**
     * One contract serves all three fetches. fetchUnitList and fetchClickReadList only call
     * onUnitList and onError, and fetchResourceList only calls onResourceList and onError, so an
     * implementer may leave the unused method empty.
     */
    public interface DownloadCallback {
        void onUnitList(List<UnitDownloadListItem> data);

        void onResourceList(List<DownLoadItem> response);

        void onError(String msg);
    }
}
