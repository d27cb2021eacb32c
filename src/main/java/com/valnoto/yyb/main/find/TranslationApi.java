package com.valnoto.yyb.main.find;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The two translation services that TranslationModel calls: Baidu translate (sentences) and the
 * iciba dictionary (words).
 */
public interface TranslationApi {

    @GET("api/trans/vip/translate")
    Call<JSONObject> translate(@Query("q") String q, @Query("from") String from, @Query("to") String to,
                               @Query("appid") String appid, @Query("salt") String salt, @Query("sign") String sign);

    @GET("api/dictionary.php")
    Call<JSONObject> searchDictionary(@Query("w") String word, @Query("type") String type, @Query("key") String key);
}
