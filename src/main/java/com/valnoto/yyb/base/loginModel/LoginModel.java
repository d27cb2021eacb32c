/*
 * Wraps the login-related API calls. Each method builds a Retrofit call through the shared
 * RetrofitManager, enqueues it, and reports the result through one LoginCallback. Calls to the
 * app's own server go through createCallback from CallbackFactory, with a DataCallback whose
 * onModelReceived does the work. The two WeChat calls instead install raw Retrofit callbacks and
 * read the JSON body fields directly. Results arrive asynchronously, so a caller that chains steps
 * (token, then user info, then associated login) has to start each next step from inside these
 * callback methods.
 */
package com.valnoto.yyb.base.loginModel;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginModel extends CallbackFactory {

    // interface

    public interface LoginCallback extends MessageCallback {

        /**
         * Receives the User parsed from the server's attributes after a password login or a
         * third-party login.
         */
        void onUserLoaded(User user);

        /**
         * Fired by verifyLoginCode when its request succeeds; it carries no data.
         */
        void onSuccess();

        /**
         * Receives the attributes of a register response as raw text.
         */
        void onMessage(String msg);

        // WeiXin
        void onWeixinToken(String accessToken, String refreshToken, String openId, String unionId);

        /**
         * Sex is passed exactly as the string read from the WeChat response, with no conversion.
         */
        void onWeixinUserInfo(String openId, String nickName, String headImgUrl, String sex);

    }

    // implement

    /// 登录
    public void loginWithPassword(String name, String password, final LoginCallback callback) {
        // onDataReceived is left empty, so the result reaches the caller only through
        // onModelReceived.
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(com.alibaba.fastjson.JSONObject data, com.alibaba.fastjson.JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {
                // The attributes are turned back into text and reparsed as a User; fields missing
                // from the attributes keep the User defaults.
                User user = JSON.parseObject(callModel.attributes.toString(), User.class);
                callback.onUserLoaded(user);
            }
        };
        Call<JSONObject> jsonObjectCall = RetrofitManager.getInstance().getApiService().login(name, password);
        // Enqueue is asynchronous, so this method returns before any callback runs and the outcome
        // arrives later.
        jsonObjectCall.enqueue(createCallback(false, callback, dataCallback));
    }


    public void verifyLoginCode(String openId, String nickName, String headImgUrl, final LoginCallback callback) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(com.alibaba.fastjson.JSONObject data, com.alibaba.fastjson.JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {
                callback.onSuccess();
            }
        };
        // The request goes to the verifyResetPass endpoint with the open id, nickname and avatar,
        // and success is reported without reading the response body.
        Call<JSONObject> call = RetrofitManager.getInstance().getApiService().verifyResetPass(openId, nickName, headImgUrl);
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    public void requestAttributes(String phone, String vCode, String grant_type, String udid, final LoginCallback callback) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(com.alibaba.fastjson.JSONObject data, com.alibaba.fastjson.JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {
                // The whole attributes object is passed on as a string rather than parsed.
                callback.onMessage(callModel.attributes.toString());
            }
        };
        // The register endpoint is called with the phone, code, grant type and device id.
        Call<JSONObject> call = RetrofitManager.getInstance().getApiService().register(phone, vCode, grant_type, udid);
        call.enqueue(createCallback(false, callback, dataCallback));
    }

    // 第三方登录
    public void loginByThirdPartyToken(String openId, String nickName, String headImgUrl, String sex, String vendorType, final LoginCallback callback) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(com.alibaba.fastjson.JSONObject data, com.alibaba.fastjson.JSONObject extra) {
            }

            @Override
            public void onModelReceived(BaseCallModel callModel) {
                User user = JSON.parseObject(callModel.attributes.toString(), User.class);
                callback.onUserLoaded(user);
            }
        };
        // vendorType is the provider string the caller passes, such as qq, weixin or sina from the
        // presenter's enum.
        Call<JSONObject> call = RetrofitManager.getInstance().getApiService().loginAssociated(openId, nickName, headImgUrl, sex, vendorType);
        call.enqueue(createCallback(false, callback, dataCallback));
    }


    public void requestWeixinAccessToken(String appId, String appSecret, String code, String grantType, final LoginCallback callback) {
        // Uses a raw Retrofit callback. An HTTP error or empty body goes to onError with the
        // status message, and a transport failure goes to onError with the exception message.
        Call<JSONObject> jsonObjectCall = RetrofitManager.getInstance().getApiService().getWeixinAccessToken(appId, appSecret, code, grantType);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onError(response.message());
                    return;
                }
                // The org.json body is converted to text and reparsed with fastjson. getString
                // returns null for any key absent from the reply, such as unionid, and those nulls
                // pass straight to onWeixinToken.
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.body().toString());
                String accessToken = result.getString("access_token");
                String refreshToken = result.getString("refresh_token");
                String openId = result.getString("openid");
                String unionId = result.getString("unionid");
                callback.onWeixinToken(accessToken, refreshToken, openId, unionId);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

    public void requestWeixinUserInfo(String accessToken, String openId, String lang, String grantType, final LoginCallback callback) {
        Call<JSONObject> jsonObjectCall = RetrofitManager.getInstance().getApiService().getWeixinUserInfo(accessToken, openId, lang, grantType);
        jsonObjectCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    callback.onError(response.message());
                    return;
                }
                // Same reparse as the token call, so missing keys arrive as null.
                com.alibaba.fastjson.JSONObject result = JSON.parseObject(response.body().toString());
                String openId = result.getString("openid");
                String nickName = result.getString("nickname");
                String headImgUrl = result.getString("headimgurl");
                String sex = result.getString("sex");
                callback.onWeixinUserInfo(openId, nickName, headImgUrl, sex);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onError(t.getMessage());
            }
        });
    }

}
