/*
 * Sends a log JSON string to the server asynchronously through ApiService.uploadLog, always with
 * "1" as the first argument. Success, transport errors and business errors are only written to
 * logcat under the tag "log". Callers get no result and cannot tell whether the upload succeeded.
 */
package com.valnoto.yyb.log;

import android.util.Log;

import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploader {
    public void uploadLog(String json) {
        // enqueue returns immediately; the callbacks run later when the request completes.
        RetrofitManager.getInstance().getApiService()
                .uploadLog("1", json)
                .enqueue(new HttpCallback<JSONObject>() {

                    @Override
                    public void onSuccess(BaseCallModel res) throws JSONException {
                        Log.e("log", "上传成功");
                    }

                    @Override
                    public void showError(String msg) {
                        Log.e("log", msg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel res) {
                        Log.e("log", res.msg);
                    }

                });
    }
}
