package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stub server (stubs/server): sign-in calls (login, register, SMS codes, password
 * resets, sign-in through QQ/WeChat/Weibo). The user record goes back in attributes, which
 * LoginModel and RegisterActivity read as framework.model.User.
 */
public class SignInRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.onOpen("login", this::login);
        server.onOpen("register", this::register);
        server.onOpen("systemCheck/sendMsgCode", this::sendMsgCode);
        server.onOpen("user/verifyResetPass", this::verifyResetPass);
        server.on("user/verifyResetManagePass", this::verifyResetManagePass);
        server.onOpen("login/AssociatedLogin", this::loginAssociated);
        server.onRaw("/sns/oauth2/access_token", this::weixinToken);
        server.onRaw("/sns/userinfo", this::weixinUserInfo);
    }

    private static boolean missing(Params p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static Reply signedIn(JSONObject user, Params p) {
        if (!user.containsKey("loginType")) {
            user.put("loginType", "");
        }
        if (p.get("deviceId") != null) {
            user.put("deviceId", p.get("deviceId"));
        }
        return Reply.ok(null, user);
    }

    Reply login(Params p, Store s) {
        if (missing(p, "username", "password")) {
            return Reply.error("notFullParams");
        }
        JSONObject user = s.userByName(p.get("username"));
        if (user == null) {
            return Reply.error("loginname_notexsits");
        }
        if (!p.get("password").equals(user.getString("pass"))) {
            return Reply.error("password_error");
        }
        return signedIn(user, p);
    }

    Reply register(Params p, Store s) {
        if (missing(p, "username", "password", "verifyCode")) {
            return Reply.error("notFullParams");
        }
        String phone = p.get("username");
        if (s.userByName(phone) != null) {
            return Reply.error("phone_has_register");
        }
        String error = s.useCode(phone, p.get("verifyCode"));
        if (error != null) {
            return Reply.error(error);
        }
        JSONObject user = new JSONObject(true);
        user.put("uid", s.newId());
        user.put("loginName", phone);
        user.put("phone", phone);
        user.put("pass", p.get("password"));
        user.put("type", 1);
        s.list("users").add(user);
        return signedIn(user, p);
    }

    /** codeType 1 register, 2 forgotten password, 3 new login phone (SendMsgCode.SendMsgCodeType). */
    Reply sendMsgCode(Params p, Store s) {
        if (missing(p, "userPhoneNo", "codeType")) {
            return Reply.error("notFullParams");
        }
        String phone = p.get("userPhoneNo");
        boolean registered = s.userByName(phone) != null;
        if ("2".equals(p.get("codeType")) && !registered) {
            return Reply.error("noUser");
        }
        if (!"2".equals(p.get("codeType")) && registered) {
            return Reply.error("phone_has_register");
        }
        System.out.println("stubserver: SMS code for " + phone + ": " + s.issueCode(phone));
        return Reply.ok();
    }

    Reply verifyResetPass(Params p, Store s) {
        if (missing(p, "username", "password", "verifyCode")) {
            return Reply.error("notFullParams");
        }
        JSONObject user = s.userByName(p.get("username"));
        if (user == null) {
            return Reply.error("noUser");
        }
        String error = s.useCode(p.get("username"), p.get("verifyCode"));
        if (error != null) {
            return Reply.error(error);
        }
        user.put("pass", p.get("password"));
        return Reply.ok();
    }

    Reply verifyResetManagePass(Params p, Store s) {
        if (missing(p, "userId", "password", "phoneNo", "verifyCode")) {
            return Reply.error("notFullParams");
        }
        JSONObject user = s.user(p.get("userId"));
        if (user == null || !p.get("phoneNo").equals(user.getString("phone"))) {
            return Reply.error("noUser");
        }
        String error = s.useCode(p.get("phoneNo"), p.get("verifyCode"));
        if (error != null) {
            return Reply.error(error);
        }
        user.put("managePassword", p.get("password"));
        return Reply.ok();
    }

    /** Finds or creates the user bound to openId for type (qq, weixin, sina). */
    Reply loginAssociated(Params p, Store s) {
        if (missing(p, "openId", "type")) {
            return Reply.error("notFullParams");
        }
        for (Object o : s.list("users")) {
            JSONObject user = (JSONObject) o;
            if (p.get("openId").equals(user.getString("openId")) && p.get("type").equals(user.getString("loginType"))) {
                return signedIn(user, p);
            }
        }
        JSONObject user = new JSONObject(true);
        user.put("uid", s.newId());
        user.put("openId", p.get("openId"));
        user.put("loginType", p.get("type"));
        user.put("name", p.get("nickname"));
        user.put("nickName", p.get("nickname"));
        user.put("photo", p.get("headImgurl"));
        user.put("sex", p.get("gender"));
        user.put("type", 1);
        s.list("users").add(user);
        return signedIn(user, p);
    }

    private static JSONObject weixinError(int code, String message) {
        JSONObject error = new JSONObject(true);
        error.put("errcode", code);
        error.put("errmsg", message);
        return error;
    }

    /**
     * WeChat's sign-in service (stand-in, https on api.weixin.qq.com): the code that the WeChat
     * stand-in handed the app stands for the device's account; its openid and a new token come back.
     */
    Object weixinToken(Params p, Store s) {
        if (missing(p, "appid", "secret", "code")) {
            return weixinError(41008, "missing code");
        }
        String openId = "o" + p.get("code").substring(2);
        JSONObject token = new JSONObject(true);
        token.put("access_token", "token" + s.newId());
        token.put("expires_in", 7200);
        token.put("refresh_token", "refresh" + s.newId());
        token.put("openid", openId);
        token.put("unionid", "u" + openId);
        s.list("weixinTokens").add(token);
        return token;
    }

    /** The account of a token that weixinToken issued: its openid and a name made from it. */
    Object weixinUserInfo(Params p, Store s) {
        JSONObject token = s.find("weixinTokens", "access_token", p.get("access_token"));
        if (token == null || !token.getString("openid").equals(p.get("openid"))) {
            return weixinError(40001, "invalid credential, access_token is invalid");
        }
        JSONObject user = new JSONObject(true);
        user.put("openid", token.getString("openid"));
        user.put("nickname", "微信用户" + token.getString("openid").substring(token.getString("openid").length() - 4));
        user.put("sex", 1);
        user.put("headimgurl", "");
        return user;
    }
}
