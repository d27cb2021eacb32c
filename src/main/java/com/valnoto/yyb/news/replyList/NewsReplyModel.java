/*
 * Fetches reply pages and submits replies through the API service, reporting results to a
 * NewsReplyModelListener. It keeps its own paging state. refreshReplies resets to page one,
 * loadMoreReplies advances the page, and both go through loadReplies, which requests the current
 * page at 20 per page. The totalPage value from each successful load bounds how far paging can go.
 */
package com.valnoto.yyb.news.replyList;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

import java.util.List;

public class NewsReplyModel extends CallbackFactory {

    private int pageSize = 20;
    private int pageNum = 1;
    private int total = 0;
    /**
     * Stays zero until a load succeeds. While it is zero, loadMoreReplies returns without calling
     * the listener.
     */
    private int totalPage = 0;

    public void loadReplies(String newsId, final NewsReplyModelListener listener) {
        RetrofitManager.getInstance().getApiService().getReplyList(newsId, pageSize, pageNum).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(result.obj.toString());
                // getIntValue gives 0 for a missing key, and a zero totalPage stops further
                // paging.
                total = obj.getIntValue("total");
                totalPage = obj.getIntValue("totalPage");
                List<NewsReplyItem> list = JSON.parseArray(obj.getString("dataList"), NewsReplyItem.class);
                listener.onRepliesLoaded(list, pageNum);
            }

            @Override
            public void showError(String errorMsg) {
                listener.onError(errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel errorResult) {
                listener.onError(errorResult.msg);
            }
        });
    }

    public void submitReply(String uid, String content, String conId, final NewsReplyModelListener listener) {
        RetrofitManager.getInstance().getApiService().addNewsReply(uid, content, conId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                listener.onSubmitSuccess();
            }

            @Override
            public void showError(String errorMsg) {
                listener.onError(errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel errorResult) {
                listener.onError(errorResult.msg);
            }
        });
    }

    public void refreshReplies(String newsId, final NewsReplyModelListener listener) {
        pageNum = 1;
        loadReplies(newsId, listener);
    }

    public void loadMoreReplies(String newsId, final NewsReplyModelListener listener) {
        if (totalPage == 0) {
            return;
        }
        // With totalPage 3, page 3 becomes 4 and page 4 is requested. Each later call increments
        // to 5, is reset to 4, and requests page 4 again.
        pageNum++;
        // Past the last page, the page number stays one beyond it
        if (pageNum > totalPage) {
            pageNum = totalPage + 1;
        }
        loadReplies(newsId, listener);
    }

    public interface NewsReplyModelListener extends MessageCallback {

        void onSubmitSuccess();

        void onRepliesLoaded(List<NewsReplyItem> items, int pageNum);
    }
}
