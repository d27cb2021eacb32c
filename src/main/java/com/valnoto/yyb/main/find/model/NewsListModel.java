/*
 * Loads news list pages from the API and keeps the paging state between calls. reload resets to
 * page 1 and loadNextPage advances the page, and both then go through loadPage. loadPage records
 * the totals from each successful response and hands the parsed items and the requested page
 * number to NewsListCallback. A failed request for a later page steps currentPage back, so the
 * next call asks for it again.
 */
package com.valnoto.yyb.main.find.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

/**
 * 资讯，分页从1开始
 */

public class NewsListModel extends CallbackFactory {

    private int pageSize = 20;
    private int currentPage = 1;
    private int totalCount = 0;
    /**
     * Zero until a response reports page totals, and while it is zero loadNextPage does nothing.
     */
    private int totalPages = 0;

    /**
     * Requests whichever page currentPage holds when called; reload and loadNextPage set it first.
     * The page number passed back is the one the request was sent for.
     */
    public void loadPage(final String title, final String mediaName, final NewsListCallback callback) {
        final int requestedPage = currentPage;
        RetrofitManager.getInstance().getApiService().getNewsList(title, pageSize, requestedPage, mediaName).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) {
                JSONObject jsonObj = JSON.parseObject(model.attributes.toString());
                // fastjson's getIntValue yields 0 for a missing key, so a response without
                // "totalPage" leaves loadNextPage disabled.
                totalCount = jsonObj.getIntValue("total");
                totalPages = jsonObj.getIntValue("totalPage");

                List<NewsListItem> items = JSON.parseArray(jsonObj.getString("dataList"), NewsListItem.class);
                callback.onListLoaded(items, requestedPage);
            }

            @Override
            public void showError(String errorMsg) {
                // Rolls back only if no other call has moved currentPage since this request. A
                // failed page 3 sets it to 2, so the next loadNextPage asks for 3 again. Business
                // errors below leave the counter unchanged.
                if (requestedPage > 1 && currentPage == requestedPage) {
                    currentPage = requestedPage - 1;
                }
                callback.onError(errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    public void reload(String title, String mediaName, NewsListCallback callback) {
        currentPage = 1;
        loadPage(title, mediaName, callback);
    }

    public void loadNextPage(String title, String mediaName, NewsListCallback callback) {
        if (totalPages != 0) {
            currentPage++;
            // Caps the counter at one past the last page: with totalPages 3, advancing from either
            // 3 or 4 gives 4.
            if (currentPage > totalPages) {
                currentPage = totalPages + 1;
            }
            loadPage(title, mediaName, callback);
        }
    }

    public interface NewsListCallback extends MessageCallback {
        void onListLoaded(List<NewsListItem> items, int page);
    }

}
