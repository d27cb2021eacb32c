/*
 * Wraps the video-entry endpoints of the API service: two paged list loads, collect, uncollect,
 * remove and a play-count report. Each public method builds an anonymous DataCallback, wraps it
 * with the inherited createCallback together with the caller's listener, and enqueues the Retrofit
 * call, so results come back asynchronously through ExpandVideoListener. The list loads parse the
 * count, totalPage and list fields of the returned data object. The item actions forward the
 * adapter row index to the listener only when CallbackFactory passes a BaseCallModel back.
 */
package com.valnoto.yyb.expand.manager.video;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

public class ExpandVideoManager extends CallbackFactory {
    /**
     * Loads one page of entries from getCollectedResources. The service takes pageSize before
     * page, so the argument order differs from this method's signature.
     */
    public void loadVideoList(String uid, int page, int pageSize, ExpandVideoListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
                // fastjson's getIntValue gives 0 when the key is missing, so an absent count or
                // totalPage arrives as 0 rather than throwing.
                int count = data.getIntValue("count");
                int totalPage = data.getIntValue("totalPage");
                // parseArray returns null when the list field is absent, which is why the
                // presenter replaces a null list with an empty one.
                List<ExpandVideoItem> list = JSON.parseArray(data.getString("list"), ExpandVideoItem.class);
                l.onVideoListLoaded(count, totalPage, list);
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
            }
        };
        // The list loads pass true to createCallback, while the single-item actions below pass
        // false.
        RetrofitManager.getInstance().getApiService()
                .getCollectedResources(uid, pageSize, page)
                .enqueue(createCallback(true, l, dataCallback));
    }

    /**
     * indexOfAdapter is not sent to the server; it is carried only so the listener can tell the
     * view which row to update.
     */
    public void collectVideo(String uid, int indexOfAdapter, String entryId, ExpandVideoListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                // The data path does nothing for this call; only this path reaches the listener,
                // passing the row index along unchanged.
                l.onCollectFailed(indexOfAdapter);
            }
        };
        RetrofitManager.getInstance().getApiService()
                .collectResource(entryId, uid)
                .enqueue(createCallback(false, l, dataCallback));
    }

    /**
     * 获取收藏列表
     */
    public void loadFavoriteVideoList(String uid, int page, int pageSize, ExpandVideoListener l) {
        // Same parsing as loadVideoList but fed by getPlayHistory and reported through
        // onFavoriteListLoaded, so the presenter can keep this list's page counters apart.
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
                int count = data.getIntValue("count");
                int totalPage = data.getIntValue("totalPage");
                List<ExpandVideoItem> list = JSON.parseArray(data.getString("list"), ExpandVideoItem.class);
                l.onFavoriteListLoaded(count, totalPage, list);
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
            }
        };
        RetrofitManager.getInstance().getApiService()
                .getPlayHistory(uid, pageSize, page)
                .enqueue(createCallback(true, l, dataCallback));
    }

    /**
     * Called for a row that is not collected (the favourites and player screens), so it collects
     * the entry again; the success reaches the view as onUncollectFailed, which marks the row
     * collected. removeVideo is its opposite.
     */
    public void uncollectVideo(String uid, int indexOfAdapter, String entryId, ExpandVideoListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                l.onUncollectFailed(indexOfAdapter);
            }
        };
        RetrofitManager.getInstance().getApiService()
                .collectResource(entryId, uid)
                .enqueue(createCallback(false, l, dataCallback));
    }

    /**
     * Sends cancelUserCollection for the entry; when a BaseCallModel comes back, the row index is
     * reported through onRemoveFailed.
     */
    public void removeVideo(String uid, int indexOfAdapter, String entryId, ExpandVideoListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                l.onRemoveFailed(indexOfAdapter);
            }
        };
        RetrofitManager.getInstance().getApiService()
                .cancelUserCollection(entryId, uid)
                .enqueue(createCallback(false, l, dataCallback));
    }

    /**
     * Reports a play through savePlayAction; both callbacks are empty, so this call reports
     * nothing back through the DataCallback.
     */
    public void addPlayCount(String uid, String entryId, ExpandVideoListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject info) {
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
            }
        };
        RetrofitManager.getInstance().getApiService()
                .savePlayAction(entryId, uid)
                .enqueue(createCallback(false, l, dataCallback));
    }

    /** Listener */
    public interface ExpandVideoListener extends MessageCallback {
        /**
         * Page results carry the server count and totalPage alongside the items; the list may be
         * null.
         */
        void onVideoListLoaded(int count, int totalPage, List<ExpandVideoItem> list);
        /**
         * The three row callbacks carry the adapter index passed in by the caller, unchanged.
         */
        void onCollectFailed(int indexOfAdapter);
        void onFavoriteListLoaded(int count, int totalPage, List<ExpandVideoItem> list);
        void onUncollectFailed(int indexOfAdapter);
        void onRemoveFailed(int indexOfAdapter);
    }
}
