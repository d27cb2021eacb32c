/*
 * Parses each response body as a JSONObject for Retrofit, returning null instead of throwing when
 * the text is not a JSON object.
 */
package com.valnoto.yyb.framework.server;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

final class JsonResponseBodyConverter<T> implements Converter {

    @SuppressWarnings("unchecked")
    public T parseBody(ResponseBody responseBody) throws IOException {
        T obj = null;
        try {
            // string() reads the whole body and closes it; the cast to T is unchecked, so API
            // methods need a declared type that accepts JSONObject.
            obj = (T) new JSONObject(responseBody.string());
        } catch (JSONException e) {
            // 解析失败时返回 null
        }

        return obj;
    }

    @Override
    public Object convert(Object value) throws IOException {
        return parseBody((ResponseBody) value);
    }
}
