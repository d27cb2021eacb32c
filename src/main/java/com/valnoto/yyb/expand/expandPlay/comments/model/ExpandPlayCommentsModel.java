/*
 * Supplies comment pages to ExpandPlayCommentsPresenter through CommentsLoadListener. loadComments
 * builds a one-item list and reports it at once, on the caller's thread, with a total of 10
 * comments on 1 page. Its uid, play id, page size and page arguments do not change the result.
 */
package com.valnoto.yyb.expand.expandPlay.comments.model;

import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;

import java.util.ArrayList;
import java.util.List;

public class ExpandPlayCommentsModel extends CallbackFactory {
    public interface CommentsLoadListener extends CallbackFactory.MessageCallback {
        void onCommentsLoaded(int totalCount, int totalPage, List<ExpandPlayCommentsItem> commentsItems);
    }

    public void loadComments(String uid, String playDetailId, int pageSize, int page, final CommentsLoadListener listener) {
        CallbackFactory.DataCallback callback = new CallbackFactory.DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject originData) {
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {

            }

        };
        List<ExpandPlayCommentsItem> list = new ArrayList<>();
        list.add(new ExpandPlayCommentsItem("1", "张三", "", "好好好", 10, 0, "2017-05-01"));
        // The listener runs synchronously, so the presenter's onCommentsLoaded has finished before
        // loadComments returns.
        listener.onCommentsLoaded(10, 1, list);
    }
}
