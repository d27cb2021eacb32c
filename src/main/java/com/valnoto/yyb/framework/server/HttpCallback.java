package com.valnoto.yyb.framework.server;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.App;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description:所有接口的回调接口
 */

public abstract class HttpCallback<JSONObject extends Object> implements Callback<JSONObject> {
    private static final String TAG = HttpCallback.class.getSimpleName();

    /**
     * 无错误的情况下执行
     */
    public abstract void onSuccess(BaseCallModel callModel) throws JSONException;

    /**
     * 网络错误的情况下显示
     */
    public abstract void showError(String error);

    /**
     * 逻辑上出错，比如没有找到图书，密码错误等等
     */
    public abstract void onBusinessError(BaseCallModel callModel);

    /**
     * Timeouts and refused connections share one message. Any RuntimeException is shown as a
     * network prompt. Other throwables pass getMessage(), which may be null.
     */
    @Override
    public void onFailure(Call<JSONObject> call, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            showError("连接超时");
        } else if (throwable instanceof ConnectException) {
            showError("连接超时");
        } else if (throwable instanceof RuntimeException) {
            showError("请连接网络");
        } else if (throwable instanceof UnknownHostException) {
            showError("请连接网络");
        } else {
            showError(throwable.getMessage());
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        Log.i(TAG,response.body()!=null?response.body().toString():response.message().toString());
        // Only a 200 status reaches body parsing.
        if (response.raw().code() == 200) {
            boolean inSuccess = false;
            try {

                // A null body or unparsable text throws here. The catch below reports it as a
                // parse error.
                BaseCallModel baseCall = JSON.parseObject(CommonUtils.decodeEmoji(response.body().toString()), BaseCallModel.class);
                if (baseCall.success) {
                    inSuccess = true;
                    onSuccess(baseCall);
                } else {
                    // msg is compared with the constant name "DuoDianLogin". For multi-point login
                    // neither callback runs; a FORCE_OFFLINE broadcast is sent instead.
                    if (baseCall.msg.equals(eError.DuoDianLogin+"")){
                        // 多点登录
                        Intent intent = new Intent();
                        // This action string is the only link to the receiver that handles it, so
                        // renaming it here alone stops delivery.
                        intent.setAction("com.valnoto.yyb.broadcastbestpractice.FORCE_OFFLINE");
                        App.getAppContext().sendBroadcast(intent);
                    } else {
                        baseCall.msg = eError.getMsg(baseCall.msg);
                        onBusinessError(baseCall);
                    }
                }
            } catch (Exception e) {
                if (inSuccess && e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                Log.e(TAG, e.getMessage(), e);
                BaseCallModel baseCall = new BaseCallModel();
                baseCall.success = false;
                baseCall.msg = "解析错误";
                onBusinessError(baseCall);
            }
        } else if (response.raw().code() == 400){
            Log.e(TAG,response.raw().toString());
            showError("网络不可用！");
        }
        else {
            // Any status other than 200 or 400 is logged and reported through showError.
            Log.e(TAG,response.raw().toString());
            showError("网络不可用！");
        }
    }

    /**
     * Server codes are matched against constant names, case included. Each value is the text shown
     * to the user.
     */
    public enum eError {
        oldPassError ("原密码错误"),

        teacherDoing("用户申请教师处理中"),

        parentDoing("用户申请家长处理中"),

        invalidIsbn("无效的书号！"),

        bookDisable("非常抱歉，您查看的图书已被禁用~"),

        bookNoPublish("非常抱歉，您查看的图书还未发布~"),

        bookAdded("图书已收藏过"),

        notFullParams("不完整的参数"),

        loginname_exsits("登录名已存在"),

        loginname_notexsits("登录名不存在"),

        password_error("密码错误"),

        email_error("邮箱地址错误"),

        email_exsits("邮箱地址已存在"),

        over_studentnums("超过最大接纳学生数"),

        over_currencycycle("超过最大每周期货币数"),

        over_ordercycle("超过最大订阅周期"),

        not_exists("不存在的数据"),

        exists("已存在的数据"),

        not_sign_teacher("未申请图书资质的教师"),

        currency_lack("货币数不足"),

        noEmail("用户还未绑定邮箱地址"),

        noFile("该模块没有文件"),

        noUser("用户不存在"),

        hasParise("已对该评论点赞"),

        machUserEmail ("邮箱被多人使用"),

        verify_sended("短信验证码已发送"),

        send_fail("短信验证码发送失败"),

        verify_code_error("短信验证码错误"),

        verify_code_invaild("短信验证码无效"),

        phone_has_register("手机号码已注册"),

        DuoDianLogin("多点登录"),

        already_evaluate("您已经评论过了"),

        not_enough_point("积分不足"),
        clazz_delete("班级已删除"),

        member_existed("已加入别的班级"),

        approved("申请已被批准"),

        unapproved("申请已被拒绝"),

        no_applys("没有申请记录"),

        clazz_not_exist("班级不存在"),

        fileNotExist("参赛表不存在"),

        teacher_user("老师用户不能加入班级"),

        no_homework("暂无班级作业"),

        max_clazzs("最多创建十个班级"),

        homework_is_deleted("作业已被删除");

        private String value;

        eError( String value){
            this.value = value;
        }

        /**
         * Returns the text of the constant whose name equals error, otherwise error unchanged. For
         * example "password_error" gives "密码错误" while "abc" gives "abc". A null error throws
         * NullPointerException.
         */
        public static String getMsg (String error){
            String result = "";
            for (eError eValue : eError.values()) {
                if (result.length() > 0) {
                    break;
                }
                if (error.equals(eValue.name())) {
                    result = eValue.value;
                    break;
                }
            }
            if (result.length() == 0){
                result = error;
            }
            return result;
        }
    }
}
