/*
 * Sends the dubbing network requests through the Retrofit service from RetrofitManager and turns
 * each response into a call on a KanTuPeiYinCallback. Every method enqueues its request and
 * returns at once. The result arrives later in an HttpCallback: onSuccess parses the payload with
 * fastjson, while showError and onBusinessError pass on the failure text. Every request except
 * deleteUserAudio sends both kinds of failure to onError; deleteUserAudio sends business errors to
 * onDeleteError together with the caller's position.
 */
package com.valnoto.yyb.dubbing.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class KanTuPeiYinRepository extends CallbackFactory {
    /**
     * Extends the framework's message callback, whose onInfo and onError carry plain text results
     * here. The int arguments return the type or position the caller passed, so the caller can
     * match each reply to its request.
     */
    public interface KanTuPeiYinCallback extends CallbackFactory.MessageCallback {
        void onDeleteError(int i, String str);

        void onDeleteSuccess(int i);

        void onFinishDubbing();

        void onPictureListLoaded(boolean z, List<KanTuPeiYinPictureItem> list);

        void onUploadSuccess(int i, String str, String str2);

        void onUserAudioListLoaded(boolean z, List<KanTuPeiYinUserAudioItem> list);

        void onUserListLoaded(int i, int i2, KanTuPeiYinUserItem kanTuPeiYinUserItem, List<KanTuPeiYinUserItem> list);
    }

    public void uploadAudio(final int i, String str, String str2, File file, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        // Wraps the file as a multipart part under the form field name "fileInput", with a generic
        // binary content type and the file's own name.
        MultipartBody.Part createFormData = MultipartBody.Part.createFormData("fileInput", file
                .getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RetrofitManager.getInstance().getApiService().uploadDubbingAudio(str, str2, createFormData).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                com.alibaba.fastjson.JSONObject jb = JSON.parseObject(result.obj.toString());
                kanTuPeiYinCallback.onUploadSuccess(i, jb.getString("mp3File"), jb
                        .getString("pictureId"));
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }

    /**
     * The int i is not sent to the server; it only comes back through onDeleteSuccess or
     * onDeleteError so the caller can update the matching row. A transport failure goes to
     * onError, without that position.
     */
    public void deleteUserAudio(final int i, String str, String str2, String str3, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        RetrofitManager.getInstance().getApiService().addLikes(str, str2, str3).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                kanTuPeiYinCallback.onDeleteSuccess(i);
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onDeleteError(i, result.msg);
            }
        });
    }

    public void getPictureList(String str, String str2, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        RetrofitManager.getInstance().getApiService().getDubbingPictures(str, str2).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                // A success without an object body is reported as an error with a fixed no-data
                // message, so this path never hands the view a null picture list.
                if (result.obj == null) {
                    kanTuPeiYinCallback.onError("无数据");
                    return;
                }
                com.alibaba.fastjson.JSONObject jb = JSON.parseObject(result.obj.toString());
                // The response must contain isShowSysAudio, because the Boolean it reads is
                // unboxed into the callback's boolean parameter.
                kanTuPeiYinCallback
                        .onPictureListLoaded(jb.getBoolean("isShowSysAudio"), JSON.parseArray(jb
                                .getString("pictureList"), KanTuPeiYinPictureItem.class));
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }

    public void getUserList(String str, String str2, String str3, int i, int i2, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        // The arguments are, in order, the resource id, user id, token, page size and page number,
        // as KanTuPeiYinPresenter.loadList passes them.
        RetrofitManager.getInstance().getApiService().listDubbingUsers(str, str2, str3, i, i2).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) {
                // Unlike the other requests, this one reads its data from the response attributes
                // rather than obj. getIntValue yields 0 for a missing total or totalPage.
                if (result.attributes != null) {
                    com.alibaba.fastjson.JSONObject jb = JSON.parseObject(result.attributes.toString());
                    kanTuPeiYinCallback.onUserListLoaded(jb.getIntValue("total"), jb
                            .getIntValue("totalPage"), JSON.parseObject(jb
                            .getString("self"), KanTuPeiYinUserItem.class), JSON.parseArray(jb
                            .getString("dataList"), KanTuPeiYinUserItem.class));
                    return;
                }
                // Missing attributes are treated as an empty first page: zero counts, no self
                // entry and an empty list.
                kanTuPeiYinCallback.onUserListLoaded(0, 0, null, new ArrayList());
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }

    public void likeResource(String str, String str2, String str3, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        RetrofitManager.getInstance().getApiService().addLikes(str, str2, str3).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                // A successful like carries only the server's message, which is passed on through
                // onInfo.
                kanTuPeiYinCallback.onInfo(result.msg);
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }

    public void finishDubbing(String str, String str2, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        // Sends only the resource id and user id. A successful response has no payload and is
        // reported through onFinishDubbing.
        RetrofitManager.getInstance().getApiService().addDubbingUser(str, str2).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                kanTuPeiYinCallback.onFinishDubbing();
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }

    public void getUserAudioList(String str, String str2, String str3, final KanTuPeiYinCallback kanTuPeiYinCallback) {
        RetrofitManager.getInstance().getApiService().getUserDubbingAudio(str, str2, str3).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                // With no object body, the callback receives false and a null list rather than an
                // empty one, so the view's showUserAudioList must accept null.
                if (result.obj != null) {
                    com.alibaba.fastjson.JSONObject jb = JSON.parseObject(result.obj.toString());
                    kanTuPeiYinCallback.onUserAudioListLoaded(jb
                            .getBoolean("isSubmit"), JSON.parseArray(jb
                            .getString("userAudioList"), KanTuPeiYinUserAudioItem.class));
                    return;
                }
                kanTuPeiYinCallback.onUserAudioListLoaded(false, null);
            }

            @Override
            public void showError(String msg) {
                kanTuPeiYinCallback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel result) {
                kanTuPeiYinCallback.onError(result.msg);
            }
        });
    }
}
