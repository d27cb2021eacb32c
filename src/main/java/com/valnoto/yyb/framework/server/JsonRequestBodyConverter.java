/*
 * Turns an outgoing Retrofit body into a JSON request by sending the value's toString() text with
 * a UTF-8 JSON media type.
 */
package com.valnoto.yyb.framework.server;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Request转换。将对象的字符串形式作为json请求体
 *
 */
final class JsonRequestBodyConverter<T> implements Converter {
	private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");

	public RequestBody convertBody(T value) throws IOException {
		return RequestBody.create(mediaType, value.toString());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object convert(Object value) throws IOException {
		// The value must be non-null, since convertBody calls toString() on it.
		return convertBody((T) value);
	}
}
