/*
 * Sends order requests for the two payment channels and turns the server's reply into a typed
 * order. Both methods build the same JSON body and post it asynchronously through the shared
 * Retrofit service. They report on one PayCallback: a parsed order on success, or an error message
 * on transport failure, business failure or an empty result object.
 */
package com.valnoto.yyb.pay;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

public class PayApi extends CallbackFactory {

    /**
     * 请求微信订单
     */
    public void requestWxOrder(PayParamsItem item, final PayCallback callback) {
        // The body holds puserId plus one item field named by the params, e.g. key "trainId" with
        // value "7" gives {"puserId":…, "trainId":"7"}.
        JSONObject param = new JSONObject();
        param.put("puserId", item.getPuserId());
        param.put(item.getKey(), item.getValue());
        RetrofitManager.getInstance().getApiService().addWxpayCurrency(param.toString()).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                if (result.obj != null) {
                    // The reply object is turned back into text and parsed by fastjson into the
                    // WeChat order fields.
                    BookWXPayItem item = JSON.parseObject(result.obj.toString(), BookWXPayItem.class);
                    callback.onWxOrder(item);
                } else {
                    callback.onError("获取支付订单异常~");
                }
            }

            @Override
            public void showError(String errorMsg) {
                callback.onError(errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                // The server's msg is passed through unchanged; PayPresenter relies on this to
                // recognise the already-bought marker.
                callback.onError(result.msg);
            }
        });
    }

    /**
     * 请求阿里订单
     */
    public void requestAliOrder(PayParamsItem item, final PayCallback callback) {
        JSONObject param = new JSONObject();
        param.put("puserId", item.getPuserId());
        param.put(item.getKey(), item.getValue());
        RetrofitManager.getInstance().getApiService().addAlipayCurrency(param.toString()).enqueue(new HttpCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                if (result.obj != null) {
                    BookPayItem item = JSON.parseObject(result.obj.toString(), BookPayItem.class);
                    callback.onAliOrder(item);
                } else {
                    callback.onError("获取支付订单异常~");
                }
            }

            @Override
            public void showError(String errorMsg) {
                callback.onError(errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                callback.onError(result.msg);
            }
        });
    }


    /**
     * Gets the parsed order for the requested channel, or a message through the inherited onError.
     */
    public interface PayCallback extends CallbackFactory.MessageCallback {

        void onWxOrder(BookWXPayItem item);

        void onAliOrder(BookPayItem item);
    }

}
