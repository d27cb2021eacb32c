/*
 * Translates or looks up a word through one of two HTTP services, chosen by the baidu flag, and
 * reports back through TranslateCallback. The Baidu branch signs its request with an MD5 over the
 * app id, text, salt and secret key, and delivers a BaiduTranslationBean. The other branch queries
 * the dictionary service and delivers a JinShanTranslationBean together with a list of labelled
 * word forms built from its exchange data. Both branches re-parse the response body with fastjson
 * and send empty bodies and call failures to onError.
 */
package com.valnoto.yyb.main.find.model;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.utils.MD5;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.main.find.TranslationApi;
import com.valnoto.yyb.main.find.model.bean.BaiduTranslationBean;
import com.valnoto.yyb.main.find.model.bean.JinShanTranslationBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TranslationModel extends CallbackFactory {

    /**
     * Keeps only ASCII letters, plus the caret that the character class also lists. For example
     * "gone;" becomes "gone". Each word form is tidied this way before it is labelled.
     */
    public String getStringLetters(String sourStr) {
        return sourStr.replaceAll("[^a-z^A-Z]","");
    }

    /**
     * A new Retrofit instance is built on every call. The callback then gets one of onBaiduResult,
     * onJinShanResult or onError.
     */
    public void translate(final String text, final boolean baidu, final String target, final TranslateCallback callback) {
        if (baidu) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://fanyi-api.baidu.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            String appId = "YOUR_BAIDU_APP_ID";
            String secretKey = "YOUR_BAIDU_SECRET_KEY";
            // The salt is the current thread time in milliseconds as a decimal string. The same
            // value must be both sent in the request and hashed into the sign.
            String salt = String.valueOf(SystemClock.currentThreadTimeMillis());
            // The sign is the MD5 hex digest of appId, text, salt and secretKey concatenated in
            // that order. Changing the order or any part changes the digest.
            String sign = MD5.hexdigest(appId + text + salt + secretKey);
            TranslationApi api = retrofit.create(TranslationApi.class);
            // The source language is sent as "auto", and the target comes from the caller.
            Call<JSONObject> call = api.translate(text, "auto", target, appId, salt, sign);
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    // A missing body, as Retrofit gives for a non-2xx response, goes to onError
                    // with the HTTP status message.
                    if (response.body() == null) {
                        callback.onError(response.message());
                        return;
                    }
                    // The body, built by the Gson converter, is turned back into a string and
                    // re-parsed with fastjson into the bean.
                    BaiduTranslationBean bean = JSON.parseObject(response.body().toString(), BaiduTranslationBean.class);
                    callback.onBaiduResult(bean);
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    callback.onError(t.getMessage());
                }
            });
        } else {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("http://dict-co.iciba.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            String key = "YOUR_ICIBA_KEY";
            TranslationApi api = retrofit.create(TranslationApi.class);
            // Requests JSON output and passes the key with the word.
            retrofit2.Call<JSONObject> call = api.searchDictionary(text,"json",key);
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    if (response.body() == null) {
                        callback.onError(response.message());
                        return;
                    }
                    JinShanTranslationBean bean = JSON.parseObject(response.body().toString(), JinShanTranslationBean.class);
                    // exchange may be absent. In that case strList stays empty, but the bean is
                    // still delivered.
                    JinShanTranslationBean.ExchangeBean eb = bean.exchange;
                    // Forms are added in a fixed order, each with a Chinese label and a dash, and
                    // only when present and non-empty. List fields contribute just their first
                    // element. For example, word_done "gone" and word_past "went" give
                    // ["过去分词-gone", "过去式-went"].
                    List<String> strList = new ArrayList<>();
                    if (null != eb) {
                        String word_done = eb.word_done;
                        List<String> word_er = eb.word_er;
                        List<String> word_est = eb.word_est;
                        String word_ing = eb.word_ing;
                        String word_past = eb.word_past;
                        List<String> word_pl = eb.word_pl;
                        String word_third = eb.word_third;
                        if (null != word_done && word_done.length() != 0) {
                            strList.add("过去分词-" + getStringLetters(word_done));
                        }
                        if (null != word_er && word_er.size() != 0 && word_er.get(0).length() != 0) {
                            strList.add("比较级-" + getStringLetters(word_er.get(0)));
                        }
                        if (null != word_est && word_est.size() != 0 && word_est.get(0).length() != 0) {
                            strList.add("最高级-" + getStringLetters(word_est.get(0)));
                        }
                        if (null != word_ing && word_ing.length() != 0) {
                            strList.add("现在分词-" + getStringLetters(word_ing));
                        }
                        if (null != word_past && word_past.length() != 0) {
                            strList.add("过去式-" + getStringLetters(word_past));
                        }
                        if (null != word_pl && word_pl.size() != 0 && word_pl.get(0).length() != 0) {
                            strList.add("复数-" + getStringLetters(word_pl.get(0)));
                        }
                        if (null != word_third && word_third.length() != 0) {
                            strList.add("第三人称单数-" + getStringLetters(word_third));
                        }
                    }
                    callback.onJinShanResult(bean, strList);
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    callback.onError(t.getMessage());
                }
            });
        }
    }

    /**
     * Receives the result of the branch that translate chose. Errors arrive through onError, which
     * comes from MessageCallback.
     */
    public interface TranslateCallback extends MessageCallback {

        void onBaiduResult(BaiduTranslationBean result);
        void onJinShanResult(JinShanTranslationBean result, List<String> strList);

    }


}
