/*
 * Sends an SMS verification code for one of three purposes, posting the phone number and the
 * purpose's code string, and reports the outcome through a two-method callback.
 */
package com.valnoto.yyb.base.loginModel;

import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SendMsgCode {
    public enum SendMsgCodeType {
        /**
         * The code string, not the enum name, is what goes to the server.
         */
        eRegister("1"),
        eForgetPwd("2"),
        eChangeLoadPhone("3");

        SendMsgCodeType(String code) {
            this.code = code;
        }
        public String code;
    }

    public interface SendCodeCallback {
        void onSuccess();
        void onError(String msg);
    }

    public static void sendCode(String phone, SendMsgCodeType type, SendCodeCallback callback) {
        // Copied to a final local so the anonymous callback can capture it.
        final SendCodeCallback finalCallback = callback;
        Call<JSONObject> call = RetrofitManager.getInstance().getApiService().sendMsgCode(phone, type.code);
        call.enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel callModel) throws JSONException {
                finalCallback.onSuccess();
            }

            @Override
            public void showError(String msg) {
                finalCallback.onError(msg);
            }

            // A server-side business error also ends in onError, carrying the server's msg field.
            @Override
            public void onBusinessError(BaseCallModel callModel) {
                finalCallback.onError(callModel.msg);
            }
        });
    }
}
