/*
 * Drives login for a screen by turning user actions into LoginModel calls or platform SDK flows
 * for QQ, WeChat and Weibo, and routing every outcome back to the LoginView. setValues stores the
 * model and the view, which are used below as first and second. All paths share the single
 * loginCallback. Each third-party flow ends by calling loginByThirdPartyToken with that provider's
 * open id, nickname, avatar and gender, and a User returned from the server leads to
 * onLoginSuccess. QQ and Weibo results come back through the host activity, which has to forward
 * them to handleQQResult and onActivityResult.
 */
package com.valnoto.yyb.base.loginModel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valnoto.yyb.App;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.FileDeleter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends ValueHolder<LoginModel, LoginView> {

    /**
     * Each value is the vendor string sent to the server as vendorType.
     */
    public enum AssociatedLoginType {
        eQQ("qq"),
        eWeiXin("weixin"),
        eSina("sina");

        AssociatedLoginType(String value) {
            this.value = value;
        }
        public String value;
    }

    private Activity activity;

    /**
     * The Weibo auth info and SSO handler have to exist before authorizeSina or onActivityResult
     * runs, so they are built in the constructor.
     */
    public LoginPresenter(Activity activity, LoginView view) {
        this.activity = activity;
        weiboAuth = new com.sina.weibo.sdk.auth.AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(activity, weiboAuth);
        setValues(new LoginModel(), view);
    }

    /// 登录业务处理
    LoginModel.LoginCallback loginCallback = new LoginModel.LoginCallback() {
        // The user is saved as JSON through CommonUtils.saveLogin before onLoginSuccess clears the
        // caches and navigates away.
        @Override
        public void onUserLoaded(User user) {
            second.hideLoading();
            CommonUtils.saveLogin(activity, JSON.toJSONString(user));
            onLoginSuccess();
        }

        // A plain success from verifyLoginCode is shown to the user as the login-failed state.
        @Override
        public void onSuccess() {
            second.hideLoading();
            second.showLoginFailed();
        }

        @Override
        public void onMessage(String msg) {
            second.hideLoading();
            second.onError2(msg);
        }

        @Override
        public void onError(String msg) {
            second.hideLoading();
            second.showError(msg);
        }

        // 微信
        @Override
        public void onWeixinToken(String accessToken, String refreshToken, String openId, String unionId) {
            // Only the access token and open id go on; the refresh token and union id are not used
            // past this point.
            requestWeixinToken(accessToken, openId);
        }

        @Override
        public void onWeixinUserInfo(String openId, String nickName, String headImgUrl, String sex) {
            // Last WeChat step: the profile goes to the associated-login endpoint tagged weixin,
            // and its result comes back to this same callback through onUserLoaded.
            first.loginByThirdPartyToken(openId, nickName, headImgUrl, sex, AssociatedLoginType.eWeiXin.value, loginCallback);
        }

        // Info messages are ignored.
        @Override
        public void onInfo(String msg) {
        }
    };


    private void requestWeixinToken(String accessToken, String openId) {
        // Asks for the profile in zh_CN, passing the grant type string as given to the user-info
        // endpoint.
        first.requestWeixinUserInfo(accessToken, openId, "zh_CN", "authorization_code", loginCallback);
    }

    /// QQ 业务处理
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            // A null result does nothing. A reply whose ret is not 0 also does nothing, which
            // leaves any loading indicator showing.
            if (o != null) {
                try {
                    JSONObject jsonResponse = (JSONObject) o;
                    if (jsonResponse.getInt("ret") == 0) {
                        String openId = jsonResponse.getString("openid");
                        String accessToken = jsonResponse.getString("access_token");
                        String expires = jsonResponse.getString("expires_in");
                        // The open id and token are stored on the shared Tencent instance, because
                        // loadQQUserInfo builds its UserInfo from App.tencent's token and the
                        // user-info listener reads the open id back from it.
                        App.tencent.setOpenId(openId);
                        App.tencent.setAccessToken(accessToken, expires);

                        loadQQUserInfo();
                    }
                } catch (Exception e) {
                    // Any cast or parsing failure stops the flow; only the loading indicator is
                    // hidden and the error is logged.
                    second.hideLoading();
                    e.printStackTrace();
                    Log.e("QQLogin", e.getMessage(), e);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
            second.hideLoading();
            second.showError("您取消了授权登录");
        }
    };

    private IUiListener qqUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o != null) {
                try {
                    JSONObject jsonResponse = (JSONObject) o;
                    if (jsonResponse.getInt("ret") == 0) {
                        String openId = App.tencent.getOpenId();
                        String nickName = jsonResponse.getString("nickname");
                        // figureurl_qq_2 is the field taken from the QQ reply as the avatar URL.
                        String headImgUrl = jsonResponse.getString("figureurl_qq_2");
                        // QQ's gender text is mapped through CommonUtils.genderToCode to a code
                        // before it is sent.
                        String gender = CommonUtils.genderToCode(jsonResponse.getString("gender"));
                        first.loginByThirdPartyToken(openId, nickName, headImgUrl, gender, AssociatedLoginType.eQQ.value, loginCallback);
                    }
                } catch (Exception e) {
                    second.hideLoading();
                    e.printStackTrace();
                    Log.e("QQUserInfo", e.getMessage(), e);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {
        }
    };


    private void loadQQUserInfo() {
        UserInfo userInfo = new UserInfo(activity, App.tencent.getQQToken());
        userInfo.getUserInfo(qqUserInfoListener);
    }

    /**
     * Without the QQ app installed, the flow stops with an error. With a valid saved session, the
     * login step is skipped and the profile is fetched straight away; otherwise login runs with
     * scope all and continues in qqLoginListener.
     */
    public void loginQQ() {
        if (!com.valnoto.yyb.framework.utils.CommonUtils.isQqInstalled(activity)) {
            second.hideLoading();
            second.showError(activity.getResources().getString(R.string.not_install_qq));
            return;
        }
        if (!App.tencent.isSessionValid()) {
            App.tencent.login(activity,"all", qqLoginListener);
        } else {
            UserInfo userInfo = new UserInfo(activity, App.tencent.getQQToken());
            userInfo.getUserInfo(qqUserInfoListener);
        }
    }

    /**
     * Must be called from the host activity's onActivityResult so the Weibo SSO flow can finish
     * and reach WeiboAuthListener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 新浪微博
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    /**
     * Feeds QQ login result data to qqLoginListener, which then fetches the profile.
     */
    public void handleQQResult(Intent data) {
        Tencent.handleResultData(data, qqLoginListener);
    }

    /**
     * Entry point after WeChat returns an authorization code; the chain continues in
     * loginCallback.onWeixinToken and then onWeixinUserInfo.
     */
    public void loginWeixin(String code) {
        first.requestWeixinAccessToken("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET", code, "authorization_code", loginCallback);
    }

    // 新浪微博
    private com.sina.weibo.sdk.auth.AuthInfo weiboAuth;
    private SsoHandler ssoHandler;
    /**
     * Set by WeiboAuthListener and read later by weiboUserInfoListener as the open id, so the two
     * steps share this field.
     */
    private String weiboUid;

    public void loginByPassword(String phone, String password) {
        first.loginWithPassword(phone, password, loginCallback);
    }

    public void loginByVerifyCode(String phone, String vCode, String grant_type) {
        // The device id is added as the udid for the register endpoint.
        first.requestAttributes(phone, vCode, grant_type, com.valnoto.yyb.framework.utils.CommonUtils.getDeviceId(), loginCallback);
    }

    public void launchWeixinAuth() {
        if (!App.wxApi.isWXAppInstalled()) {
            second.hideLoading();
            second.showError(activity.getResources().getString(R.string.not_install_weixin));
            return;
        }

        // Only the request is sent here; whatever receives WeChat's response has to pass the
        // returned code to loginWeixin.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "yyb_wx_login";
        App.wxApi.sendReq(req);
    }

    /**
     * Sends the open id, nickname and avatar through verifyLoginCode; success ends in
     * loginCallback.onSuccess.
     */
    public void loginByOpenId(String openId, String nickName, String headImage) {
        first.verifyLoginCode(openId, nickName, headImage, loginCallback);
    }

    public void authorizeSina() {
        ssoHandler.authorize(new WeiboAuthListener());
    }

    class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(bundle);
            // The uid is a string taken from the token and is parsed to a long for UsersAPI.show,
            // so a non-numeric uid throws NumberFormatException here.
            if (accessToken.isSessionValid()) {
                weiboUid = accessToken.getUid();
                com.sina.weibo.sdk.openapi.UsersAPI userInfoApi = new com.sina.weibo.sdk.openapi.UsersAPI(activity, "YOUR_WEIBO_APP_KEY", accessToken);
                userInfoApi.show(Long.parseLong(weiboUid), weiboUserInfoListener);

            } else {
                // On an invalid session, the message shows the auth-failed text, plus the returned
                // code when one is present.
                String code = bundle.getString("code");
                String message = activity.getString(R.string.auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                second.hideLoading();
                second.showError(message);
                Log.e("WeiBoAuth", message);

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // Weibo exceptions during auth are only logged; the loading indicator is not hidden
            // here.
            Log.e("weiBoAuth2", e.getMessage(), e);
        }

        @Override
        public void onCancel() {
            second.hideLoading();
            com.valnoto.yyb.framework.utils.CommonUtils.showToastByResId(activity, R.string.auth_canceled);
        }
    }

    private RequestListener weiboUserInfoListener = new RequestListener() {
        @Override
        public void onComplete(String s) {
            // An empty reply does nothing, which leaves the loading state as it is.
            boolean isEmpty = TextUtils.isEmpty(s);
            try {
                if (!isEmpty) {
                    JSONObject userinfo = new JSONObject(s);

                    String openId = weiboUid;
                    String nickName = userinfo.getString("name");
                    String imgUrl = userinfo.getString("avatar_hd");
                    // Weibo reports gender as a letter: m becomes 男 and any other value becomes 女
                    // before genderToCode runs.
                    String gender = CommonUtils.genderToCode(userinfo.getString("gender").equals("m") ? "男" : "女");
                    first.loginByThirdPartyToken(openId, nickName, imgUrl, gender, AssociatedLoginType.eSina.value, loginCallback);
                }
            } catch (JSONException e) {
                second.hideLoading();
                e.printStackTrace();
                Log.e("WeiBo", e.getMessage(), e);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            second.hideLoading();
            // The exception message is parsed as a Weibo ErrorInfo, and that object's text is
            // shown.
            com.sina.weibo.sdk.openapi.models.ErrorInfo info = com.sina.weibo.sdk.openapi.models.ErrorInfo.parse(e.getMessage());
            second.showError(info.toString());
        }
    };

    /**
     * Runs after a User is saved. RetrofitManager is reset first. Then a broadcast with type 2 is
     * sent, the cached book list and book info files and the UserCache book info are cleared, and
     * only after that does the view navigate to main.
     */
    public void onLoginSuccess() {
        second.hideLoading();
        RetrofitManager.reset();

        Intent intentAlarm = new Intent();
        intentAlarm.setAction("RECEIVER_ALARM_ACTION");
        intentAlarm.putExtra("type", 2);
        intentAlarm.putExtras(new Bundle());
        activity.sendBroadcast(intentAlarm);

        FileDeleter.deleteFile(activity, "bookList.cache");
        FileDeleter.deleteFile(activity, "bookInfo.cache");
        UserCache.clearBookInfo();

        second.navigateToMain();
    }

}
