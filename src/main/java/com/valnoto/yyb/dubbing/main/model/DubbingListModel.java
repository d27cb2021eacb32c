/*
 * Fetches the book list for a group id through the shared Retrofit service. It hands the parsed
 * items or an error message to a ListCallback. A missing payload gives an empty list rather than
 * an error. Transport errors and business errors both arrive through onError.
 */
package com.valnoto.yyb.dubbing.main.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DubbingListModel extends CallbackFactory {

    public void requestDubbingList(String groupId, final ListCallback callback){
        //绘本列表
        RetrofitManager.getInstance()
                .getApiService()
                .getAllDubbingList(groupId)
                .enqueue(new HttpCallback<JSONObject>() {

                    @Override
                    public void onSuccess(BaseCallModel baseCallModel) {

                        List<KanTuPeiYinListItem> list = new ArrayList<>();

                        // With no payload the empty list made above is passed on, so the caller
                        // gets a list rather than null in that case.
                        if(baseCallModel.obj != null){
                            list = JSON.parseArray(baseCallModel.obj.toString(), KanTuPeiYinListItem.class);
                        }
                        callback.onListLoaded(list);
                    }

                    @Override
                    public void showError(String errorMsg) {
                        callback.onError(errorMsg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel baseCallModel) {
                        // Business errors pass on the server's message.
                        callback.onError(baseCallModel.msg);
                    }
                });
    }

    /**
     * Adds the list result to the onInfo and onError callbacks inherited from MessageCallback.
     */
    public interface ListCallback extends MessageCallback {
        void onListLoaded(List<KanTuPeiYinListItem> list);
    }



}
