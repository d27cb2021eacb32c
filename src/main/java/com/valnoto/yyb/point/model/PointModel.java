/*
 * Issues point-record, point-rule and sign-info requests through the shared API service and queues
 * each asynchronously. The JSON in each reply is turned into typed values and passed to a
 * PointCallback. Transport failures and business errors both reach the same onError, so callers
 * handle one error path.
 */
package com.valnoto.yyb.point.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

import org.json.JSONException;

public class PointModel extends CallbackFactory {

    public void queryPointRecords(final String userId, int pageSize, int pageNum, final PointCallback callback) {
        RetrofitManager.getInstance().getApiService().getPointRecords(userId, pageSize, pageNum).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) {
                // The payload is the text of model.obj, read with fastjson. getIntValue yields 0
                // when count or totalPage is absent.
                JSONObject jsonObject = JSON.parseObject(model.obj.toString());
                int count = jsonObject.getIntValue("count");
                int totalPage = jsonObject.getIntValue("totalPage");
                // The list field is parsed into PointRecordItem objects and forwarded with both
                // totals.
                List<PointRecordItem> records = JSON.parseArray(jsonObject.getString("list"), PointRecordItem.class);
                callback.onRecordsLoaded(count, totalPage, records);
            }

            @Override
            public void showError(String errorEvent) {
                callback.onError(errorEvent);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }
    public void queryPointRule(String userId, final PointRuleEnum rule, final PointCallback callback) {
        // The rule's key selects the request, and the rule itself is handed back so the callback
        // knows which reward the score belongs to.
        RetrofitManager.getInstance().getApiService().updatePoint(userId, rule.getKey()).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) {
                // The reply body must be a decimal integer, because Integer.parseInt throws
                // NumberFormatException otherwise.
                callback.onRuleLoaded(rule, Integer.parseInt(model.obj.toString()));
            }

            @Override
            public void showError(String errorEvent) {
                callback.onError(errorEvent);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    public void querySignInfo(String userId, final PointCallback callback) {
        RetrofitManager.getInstance().getApiService().getSignInfo(userId).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {
                // Sign info is read from model.attributes rather than model.obj.
                SignPointInfo info = JSON.parseObject(model.attributes.toString(), SignPointInfo.class);
                callback.onSignInfoLoaded(info);
            }
            @Override
            public void showError(String errorEvent) {
                callback.onError(errorEvent);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                callback.onError(model.msg);
            }
        });
    }

    /**
     * onInfo and onError, which every implementer overrides, come from MessageCallback.
     */
    public interface PointCallback extends MessageCallback {
        void onRecordsLoaded(int count, int totalPage, List<PointRecordItem> list);
        void onRuleLoaded(PointRuleEnum rule, int score);
        void onSignInfoLoaded(SignPointInfo info);
    }
}
