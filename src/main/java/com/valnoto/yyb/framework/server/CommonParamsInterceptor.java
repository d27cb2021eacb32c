/*
 * Adds shared parameters and header changes to each outgoing OkHttp request. intercept applies
 * header additions and then removals, appends queryParams to the URL, and then places formParams
 * at the end of a form-urlencoded POST body or, for any other request, in the query string. The
 * maps are filled through Builder before the interceptor is used.
 */
package com.valnoto.yyb.framework.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class CommonParamsInterceptor implements Interceptor {

	Map<String, String> queryParams = new HashMap<>();
	Map<String, String> formParams = new HashMap<>();
	Map<String, String> headers = new HashMap<>();
	List<String> removedHeaders = new ArrayList<>();

	/**
	 * Only formParams has a Builder method; the other three maps start empty.
	 */
	public static class Builder {

		CommonParamsInterceptor interceptor;

		public Builder() {
			interceptor = new CommonParamsInterceptor();
		}

		public Builder addFormParam(String key, String value) {
			interceptor.formParams.put(key, value);
			return this;
		}

		public CommonParamsInterceptor build() {
			return interceptor;
		}
	}

	private CommonParamsInterceptor() {

	}

	/**
	 * This turns a body into UTF-8 text by writing it into an in-memory buffer. A null body gives
	 * an empty string, and an IOException gives the fixed text below instead of being thrown.
	 */
	private static String bodyToString(final RequestBody request) {
		try {
			final RequestBody copy = request;
			final Buffer buffer = new Buffer();
			if (copy != null)
				copy.writeTo(buffer);
			else
				return "";
			return buffer.readUtf8();
		} catch (final IOException e) {
			return "did not work";
		}
	}

	private void addQueryParams(Request request, Request.Builder requestBuilder, Map<String, String> queryParams) {
		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		if (queryParams.size() > 0) {
			for (Map.Entry<String, String> entry : queryParams.entrySet()) {
				urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
			}
		}
		requestBuilder.url(urlBuilder.build());
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder requestBuilder = request.newBuilder();
		Headers.Builder headerBuilder = request.headers().newBuilder();
		if (headers.size() > 0) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				headerBuilder.add(entry.getKey(), entry.getValue());
			}
		}

		// Removal runs after addition, so a header name in both lists ends up absent.
		if (removedHeaders.size() > 0) {
			for (String headerName : removedHeaders) {
				headerBuilder.removeAll(headerName);
			}
		}

		requestBuilder.headers(headerBuilder.build());

		if (queryParams.size() > 0) {
			addQueryParams(request, requestBuilder, queryParams);
		}

		// Only form-urlencoded POSTs are rewritten here. JSON or multipart POSTs and GETs take the
		// else branch.
		if (request.method().equals("POST") && request.body().contentType() != null
				&& request.body().contentType().subtype().equals("x-www-form-urlencoded")) {
			// process x-www-form-urlencoded POST request
			FormBody.Builder formBuilder = new FormBody.Builder();

			// Add common form parameters
			if (formParams.size() > 0) {
				for (Map.Entry<String, String> entry : formParams.entrySet()) {
					formBuilder.add(entry.getKey(), entry.getValue());
				}
			}
			FormBody formBody = formBuilder.build();

			// Generate new String body
			String postBodyString = bodyToString(request.body());
			// For example, the body a=1 with common param k=v gives a=1&k=v, and an empty original
			// body gives k=v.
			postBodyString += ((postBodyString.length() > 0) ? "&" : "") + bodyToString(formBody);
			// The rebuilt body replaces the original, so its content type becomes form-urlencoded
			// with UTF-8.
			RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), postBodyString);
			requestBuilder.post(body);
		} else {
			// Otherwise the form parameters go into the query string
			addQueryParams(request, requestBuilder, formParams);
		}

		return chain.proceed(requestBuilder.build());
	}

}
