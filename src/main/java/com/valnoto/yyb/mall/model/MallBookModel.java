/*
 * Sends the book search, with its filters and paging, through the shared Retrofit API service. The
 * response goes through the CallbackFactory callback, and its data object is parsed into a count,
 * a page total and a MallBookItem list for BookListCallback. Errors and messages reach the
 * BookListCallback methods inherited from MessageCallback through createCallback.
 */
package com.valnoto.yyb.mall.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

public class MallBookModel extends CallbackFactory {

    public void requestBooks(String keyword, String subjectId, String gradeId, String versionId,
                             String typeId, int pageSize, int pageNum, final BookListCallback callback){
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject meta) {
                // fastjson's getIntValue gives 0 when the key is missing, so an empty response
                // reports 0 items and 0 pages.
                int count = data.getIntValue("count");
                int totalPage = data.getIntValue("totalPage");
                // The list is parsed from its JSON text and is null when the key is missing.
                // MallBookListPresenter turns null into an empty list.
                List<MallBookItem> list = JSON.parseArray(data.getString("list"), MallBookItem.class);

                callback.onBooksLoaded(count, totalPage, list);
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
            }
        };

        // enqueue runs the request asynchronously, and results arrive later through the callback
        // built by createCallback.
        RetrofitManager.getInstance().getApiService().searchBooks(keyword, subjectId, gradeId, versionId,
                typeId, pageSize, pageNum).enqueue(createCallback(true, callback, dataCallback));
    }

    public interface BookListCallback extends MessageCallback {
        void onBooksLoaded(int count, int totalPage, List<MallBookItem> list);
    }
}
