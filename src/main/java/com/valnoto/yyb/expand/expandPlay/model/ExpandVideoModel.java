/*
 * Fetches one page of expand videos for a user and resource from the API service and reports the
 * parsed page through VideoListListener. The request is enqueued asynchronously with a callback
 * from createCallback, which wraps this DataCallback together with the listener. onDataReceived
 * turns the data object into totals and a list of items.
 */
package com.valnoto.yyb.expand.expandPlay.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

public class ExpandVideoModel extends CallbackFactory {
    public interface VideoListListener extends CallbackFactory.MessageCallback {
        void onVideosLoaded(int totalCount, int totalPage, List<ExpandVideoItem> items);
    }

    public void loadVideos(String userId, String resourceId, int pageSize, int page, final VideoListListener listener) {
        CallbackFactory.DataCallback callback = new CallbackFactory.DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject originData) {
                if (data != null) {
                    // fastjson's getIntValue gives 0 for a missing key, so an absent count or
                    // totalPage reads as 0.
                    int totalCount = data.getIntValue("count");
                    int totalPage = data.getIntValue("totalPage");
                    // fastjson fills each item through its setters, so the URL-building setters
                    // apply. A missing "list" gives null, which the presenter replaces with an
                    // empty list.
                    List<ExpandVideoItem> items = JSON.parseArray(data.getString("list"), ExpandVideoItem.class);
                    listener.onVideosLoaded(totalCount, totalPage, items);
                } else {
                    // Missing data is reported as one empty page, so the presenter's page-one path
                    // still runs.
                    listener.onVideosLoaded(0, 1, new ArrayList<ExpandVideoItem>());
                }
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {

            }

        };
        RetrofitManager.getInstance().getApiService().getModuleEntries(userId, resourceId, pageSize, page).enqueue(createCallback(true, listener, callback));
    }
}
