/*
 * Builds an HttpCallback that either parses a response's obj and attributes into fastjson objects
 * or passes the raw model through. Transport errors and business errors both go to one error
 * callback.
 */
package com.valnoto.yyb.framework.base;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;

import org.json.JSONException;

public class CallbackFactory {
    public HttpCallback createCallback(boolean parseJson, MessageCallback messageCallback, DataCallback dataCallback) {
        return new HttpCallback() {
            @Override
            public void onSuccess(BaseCallModel baseCallModel) throws JSONException {
                // obj and attributes are parsed separately from their toString(), and a null or
                // empty one becomes null. Example: obj null with attributes {"a":1} gives
                // onDataReceived(null, {a:1}).
                if (parseJson) {
                    JSONObject data = null;
                    if (baseCallModel.obj != null && !TextUtils.isEmpty(baseCallModel.obj.toString())) {
                        data = JSON.parseObject(baseCallModel.obj.toString());
                    }
                    JSONObject attributes = null;
                    if (baseCallModel.attributes != null && !TextUtils.isEmpty(baseCallModel.attributes.toString())) {
                        attributes = JSON.parseObject(baseCallModel.attributes.toString());
                    }
                    dataCallback.onDataReceived(data, attributes);
                } else {
                    dataCallback.onModelReceived(baseCallModel);
                }
            }

            @Override
            public void showError(String s) {
                messageCallback.onError(s);
            }

            // Business failures forward only the model's msg, so both error kinds look the same to
            // the caller; this callback does not call onInfo.
            @Override
            public void onBusinessError(BaseCallModel baseCallModel) {
                messageCallback.onError(baseCallModel.msg);
            }
        };
    }

    public interface DataCallback {
        void onDataReceived(JSONObject data, JSONObject attributes);

        void onModelReceived(BaseCallModel baseCallModel);
    }

    public interface MessageCallback {
        void onError(String message);

        void onInfo(String message);
    }


}
