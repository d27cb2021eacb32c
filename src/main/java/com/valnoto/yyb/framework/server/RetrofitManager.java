/*
 * Builds one shared Retrofit instance on the first getInstance() and hands out ApiService proxies
 * from it. Construction wires an OkHttp client with timeouts, a disk cache under the app cache
 * directory, a cache interceptor registered as both application and network interceptor, a
 * common-parameters interceptor and a logging interceptor. The user read from UserCache at build
 * time decides the offline-cache flag and the user id parameter. After that user changes, reset()
 * has to be called so the next getInstance() rebuilds with the new values.
 */
package com.valnoto.yyb.framework.server;

import android.util.Log;

import com.valnoto.yyb.App;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class RetrofitManager {
    /**
     * volatile so the double-checked locking in getInstance() publishes a fully constructed
     * manager to other threads.
     */
    private static volatile RetrofitManager instance;
    private Retrofit retrofit;
    // 离线缓存开关
    private boolean useOfflineCache = true;

    private RetrofitManager() {
        initRetrofit();
    }

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }

        return instance;
    }

    /**
     * Drops the singleton without touching the old client; the next getInstance() runs
     * initRetrofit() again and reads the current user.
     */
    public static void reset() {
        instance = null;
    }

    private void initRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 设置超时时间
            builder.connectTimeout(15, TimeUnit.SECONDS);
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            builder.retryOnConnectionFailure(true);
            // 缓存开关
            if (UserCache.getUser() != null) {
                // With no cached user the default true stands; with a user, offline cache stays on
                // only for type 2.
                useOfflineCache = UserCache.getUser().getType() == 2;
            }

            // 缓存配置
            builder.addNetworkInterceptor(createCacheInterceptor());
            // The same logic runs twice: as a network interceptor only on calls that reach the
            // server, and as an application interceptor on every call. Only the application copy
            // runs before OkHttp's cache lookup, so the offline FORCE_CACHE switch takes effect
            // there.
            builder.addInterceptor(createCacheInterceptor());
            // 公共参数统一配置
            CommonParamsInterceptor.Builder paramsBuilder = new CommonParamsInterceptor.Builder();
            paramsBuilder.addFormParam("deviceId", CommonUtils.getDeviceId());
            if (UserCache.getUid() != null && UserCache.getUid().length() > 0) {
            // The uid is captured now as a fixed value; a null or empty uid leaves the parameter
            // out entirely.
            paramsBuilder.addFormParam("YYB_UserID", UserCache.getUid());
            }
            builder.addInterceptor(paramsBuilder.build());
            // OkHttp统一日志打印设置
            builder.addInterceptor(createLoggingInterceptor());

            // 设置缓存机制
            File file = new File(App.getAppContext().getCacheDir(), "HttpCache");
            Log.d("HttpUtil-cacheFile", App.getAppContext().getCacheDir().getPath());
            // 100 * 1024 * 1024 = 104,857,600 bytes of disk cache in the HttpCache folder.
            builder.cache(new Cache(file, 100 * 1024 * 1024));
            OkHttpClient client = builder.build();
            // Every endpoint path in ApiService resolves against this base URL, and all bodies go
            // through JsonConverterFactory.
            retrofit = new Retrofit.Builder().baseUrl("http://www.server.example:8088/phone/").addConverterFactory(JsonConverterFactory.create()).client(client).build();
        }
    }

    private Interceptor createCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request()
                        .newBuilder()
                        .removeHeader("User-Agent")
                        .header("User-Agent", CommonUtils.getUserAgent())
                        .build();

                // When offline with cache allowed, the request may only be answered from cache;
                // with nothing cached, OkHttp returns a 504 response instead of using the network.
                if (!CommonUtils.isNetworkConnected(App.getAppContext()) && useOfflineCache) {
                    // 只读缓存
                    request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                    Log.i("HttpUtil", "no network");
                }
                Response response = chain.proceed(request);

                if (CommonUtils.isNetworkConnected(App.getAppContext())) {
                    // When online, the response's Cache-Control is replaced by the request's own
                    // directives, so each request decides how its response is cached.
                    String cacheControl = request.cacheControl().toString();
                    // 有网络时 使用请求的缓存策略
                    response = response
                            .newBuilder()
                            .header("Cache-Control", cacheControl)
                            .removeHeader("User-Agent")
                            .header("User-Agent", CommonUtils.getUserAgent())
                            .removeHeader("Pragma")
                            .build();
                } else {
                    int maxStale;
                    // Form-encoded POSTs, or any request when offline cache is off, get
                    // max-stale=0; anything else may use a stale entry up to 60*60*24*14 =
                    // 1,209,600 seconds, two weeks.
                    if (!useOfflineCache
                            || (request.method().equals("POST")
                            && request.body().contentType() != null
                            && request.body().contentType().subtype().equals("x-www-form-urlencoded"))) {
                        // 不使用缓存
                        maxStale = 0;
                    } else {
                        // 离线缓存
                        maxStale = 60 * 60 * 24 * 14;
                    }
                    // 无网络时，设置超时为2周
                    response = response.newBuilder()
                            .addHeader("Cache-Control",
                                    "public, only-if-cached, max-stale=" + maxStale)
                            .removeHeader("Pragma").build();
                }

                return response;
            }
        };
    }

    // 日志拦截器
    private Interceptor createLoggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();

                long t1 = System.nanoTime();
                Log.i("HttpUtil-request", String.format("Sending request %s on %s%n%s",
                        request.url(), chain.connection(), request.headers()));

                Response response = chain.proceed(request);

                // Elapsed nanoseconds divided by 1e6 give milliseconds, e.g. 12,345,678 ns prints
                // as 12.3ms.
                long t2 = System.nanoTime();
                Log.i("HttpUtil-response", String.format("Received response for %s in %.1fms%n%s",
                        response.request().url(), (t2 - t1) / 1e6d, response.headers()));

                return response;
            }
        };
    }

    public ApiService getApiService() {
        // Retrofit builds a new proxy on each call, so callers can keep and reuse the returned
        // service.
        return retrofit.create(ApiService.class);
    }
}
