/*
 * Wraps the profile endpoints of the API service from RetrofitManager. Each method builds one
 * call, enqueues it, and passes createCallback the caller's UserCallback together with a
 * DataCallback. That DataCallback turns a successful reply into one UserCallback method, reading
 * either the model in onModelReceived or the data and attributes in onDataReceived. Calls whose
 * onDataReceived does the work pass true to createCallback, and those relying on onModelReceived
 * pass false. Because enqueue runs asynchronously, results arrive later through the callback.
 */
package com.valnoto.yyb.me.user;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserRequest extends CallbackFactory {

    /**
     * Encodes the bitmap as PNG, sends it as a multipart part named fileInput, and reports the
     * reply's obj, as text, as the new photo URL.
     */
    public void uploadAvatar(final String uid, Bitmap photo, final UserCallback callback) {
        final DataCallback internalCallback = new DataCallback() {

            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                callback.onPhotoUpdated(call.obj.toString());
            }
        };
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), byteArray);
        // The uid serves as the part's file name and is also passed on its own to uploadHead.
        MultipartBody.Part fileInput =
                MultipartBody.Part.createFormData("fileInput", uid, requestBody);
        RetrofitManager.getInstance().getApiService().uploadHead(uid, fileInput)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void getRealInfo(final String uid, final UserCallback callback) {
        final DataCallback internalCallback = new DataCallback() {

            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                // A reply with no obj yields a null item. That null is still passed to
                // onRealInfoLoaded, so the receiver gets a call with null rather than no call.
                UserRealItem realItem =
                        call.obj == null ? null : JSON.parseObject(call.obj.toString(),
                                UserRealItem.class);
                callback.onRealInfoLoaded(realItem);
            }
        };
        RetrofitManager.getInstance().getApiService().getDubbingContactInfo(uid)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void resetPassword(String uid, String oldPwd, String newPwd, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {
                // What reaches onPasswordChanged is the reply's pass attribute, not newPwd.
                callback.onPasswordChanged(attributes.getString("pass"));
            }

            @Override
            public void onModelReceived(BaseCallModel call) {

            }
        };
        RetrofitManager.getInstance().getApiService().changePassword(uid, oldPwd, newPwd)
                .enqueue(createCallback(true, callback, internalCallback));
    }

    public void changePhone(String oldPhone, String newPhone, String code, String pass, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                // The whole attributes object is passed to onPhoneChanged as text.
                callback.onPhoneChanged(call.attributes.toString());
            }
        };
        // The arguments go as oldPhone, newPhone, pass, code, whereas this method's own parameters
        // put code before pass.
        RetrofitManager.getInstance().getApiService().changeLoginPhone(oldPhone, newPhone, pass, code)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void submitUserInfo(final String uid, final String name, final String phone,
                               final String email, final String idCard, final String province,
                               final String provinceId, final String city, final String cityId,
                               final String area, final String areaId, final String address,
                               final String weixin, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {
                // point stays 0 when the reply has no attributes, and getIntValue also gives 0
                // when the point key is absent. So attributes holding point 5 yield 5, and null
                // attributes yield 0.
                int point = 0;
                if (attributes != null) {
                    point = attributes.getIntValue("point");
                }
                callback.onPointsAwarded(name, phone, email, idCard, address, point);
            }

            @Override
            public void onModelReceived(BaseCallModel call) {

            }
        };
        // The argument order differs from this method's signature: email and idCard come after
        // address. Keep it matched to addDubbingContactInfo, not to the parameter list.
        RetrofitManager.getInstance().getApiService().addDubbingContactInfo(uid, name, phone,
                province, provinceId, city, cityId, area, areaId,
                address, email, idCard, weixin)
                .enqueue(createCallback(true, callback, internalCallback));
    }

    public void bindEmail(String uid, final String email, String pass, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                // Reports the email that was sent rather than a value read from the reply;
                // updateSex, updatePhone and updateNickname do the same with their own values.
                callback.onEmailUpdated(email);
            }
        };
        RetrofitManager.getInstance().getApiService().changeEmail(uid, email, pass)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void updateSex(String uid, final String sex, String pass, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                callback.onSexUpdated(sex);
            }
        };
        // Sent to changeSex; updatePhone goes to changeLoginPhone.
        RetrofitManager.getInstance().getApiService().changeSex(uid, sex, pass)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void updatePhone(String uid, final String phone, String pass, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                callback.onPhoneUpdated(phone);
            }
        };
        // Reuses changeLoginPhone with uid in the first slot and a null code, unlike changePhone,
        // which passes the old phone and a code.
        RetrofitManager.getInstance().getApiService().changeLoginPhone(uid, phone, pass, null)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    public void updateNickname(String uid, final String nickname, String pass, final UserCallback callback) {
        DataCallback internalCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject data, JSONObject attributes) {

            }

            @Override
            public void onModelReceived(BaseCallModel call) {
                callback.onNameUpdated(nickname);
            }
        };
        // Only the copy sent to the server goes through encodeEmoji. The callback receives the raw
        // nickname, so the cached name stays unencoded.
        RetrofitManager.getInstance().getApiService().changeName(uid,
                CommonUtils.encodeEmoji(nickname), pass)
                .enqueue(createCallback(false, callback, internalCallback));
    }

    /**
     * Declares one success method for each request method above. The onInfo and onError methods
     * the presenter overrides come from MessageCallback.
     */
    public interface UserCallback extends MessageCallback {
        void onNameUpdated(String nickname);

        void onPointsAwarded(String name, String phone, String email, String idCard, String address, int points);

        void onRealInfoLoaded(UserRealItem realItem);

        void onEmailUpdated(String email);

        void onPhoneUpdated(String phone);

        void onSexUpdated(String sex);

        void onPhotoUpdated(String url);

        void onPhoneChanged(String phone);

        void onPasswordChanged(String message);
    }
}
