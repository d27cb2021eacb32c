/*
 * Android application class that starts the app's SDKs and tracks whether the app is in the
 * foreground. At process start, onCreate initializes the push SDK, crash handler, sound effects,
 * downloader, WeChat and QQ APIs, a custom pinyin dictionary and Bootstrap. The inBackground flag
 * is shared by three callbacks. The first activity resume after a background transition restarts
 * MyService. A screen-off broadcast or TRIM_MEMORY_UI_HIDDEN marks the app as backgrounded and
 * stops that service. It also exposes the application context and a cache directory path
 * statically.
 */
package com.valnoto.yyb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.github.promeg.pinyinhelper.PinyinMapDict;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valnoto.yyb.framework.crash.CrashHandler;
import com.valnoto.yyb.framework.service.MyService;
import com.valnoto.yyb.framework.utils.Bootstrap;
import com.valnoto.yyb.framework.utils.audio.SoundEffects;

import java.util.HashMap;
import java.util.Map;

public class App extends MultiDexApplication {

    private static final String TAG = App.class.getSimpleName();

    /**
     * Shared SDK handles, assigned in onCreate; they are null for any code that reads them before
     * the application has been created.
     */
    public static IWXAPI wxApi;
    public static Tencent tencent;

    CrashHandler crashHandler;
    /**
     * Set in onCreate; getAppContext returns null before that, and UserCache relies on it to reach
     * preferences.
     */
    private static Context appContext;
    public int counter = 0;
    /**
     * The intent last passed to startService, kept so the same service can be stopped later; null
     * until the first foreground transition.
     */
    private Intent serviceIntent;
    /**
     * Starts as true so that the very first activity resume counts as entering the foreground and
     * starts the service.
     */
    private boolean inBackground = true;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Push SDK logging follows whether the installed build is debuggable.
        JPushInterface.setDebugMode(com.valnoto.yyb.framework.utils.CommonUtils.isDebuggable(appContext));
        JPushInterface.init(this);     		// 初始化 JPush
        crashHandler = CrashHandler.SingletonHolder.getInstance();
        // Installs the crash handler only on the thread running onCreate, which for an Application
        // is the main thread.
        Thread.currentThread().setUncaughtExceptionHandler(crashHandler);

        SoundEffects.init(appContext);
        FileDownloader.setup(appContext);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext);
        registerLifecycleCallbacks();
        registerScreenOffReceiver();
        initPinyinTable();
        Bootstrap.init(this);
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resumes while switching between activities leave the flag false and do nothing;
                // only the first resume after a background signal restarts the service.
                if (inBackground) {
                    inBackground = false;
                    onEnterForeground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }
        });
    }

    private void registerScreenOffReceiver() {
        IntentFilter offFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Turning the screen off counts as going to the background even if an activity is
                // still showing.
                inBackground = true;
                onEnterBackground();
            }
        };
        // ACTION_SCREEN_OFF is only delivered to receivers registered at runtime, which is why
        // this one is registered here rather than declared statically.
        registerReceiver(screenOffReceiver, offFilter);
    }

    private void initPinyinTable() {
        // Overrides the library's readings for the listed keys with uppercase, toneless syllables;
        // a multi-character key such as 尉迟 gets one syllable per character (YU, CHI).
        com.github.promeg.pinyinhelper.Pinyin.init(com.github.promeg.pinyinhelper.Pinyin.newConfig()
                .with(new PinyinMapDict() {
                    @Override
                    public Map<String, String[]> mapping() {
                        Map<String, String[]> map = new HashMap<>();
                        //doesn't contain tone
                        map.put("曾", new String[]{"ZENG"});
                        map.put("区", new String[]{"OU"});
                        map.put("黑", new String[]{"HE"});
                        map.put("查", new String[]{"ZHA"});
                        map.put("盖", new String[]{"GE"});
                        map.put("缪", new String[]{"MIAO"});
                        map.put("单", new String[]{"SHAN"});
                        map.put("乐", new String[]{"YUE"});
                        map.put("员", new String[]{"YUN"});
                        map.put("仇", new String[]{"QIU"});
                        map.put("尉迟", new String[]{"YU", "CHI"});
                        map.put("哦", new String[]{"O"});
                        return map;
                    }
                }));
    }

    private void onEnterForeground() {
        Log.e("APP", "前台");
        // Stops any running instance and starts a fresh one each time the app returns to the
        // foreground.
        restartService();
    }

    private void onEnterBackground() {
        Log.e("APP", "后台");

        // Skipped until the service has been started at least once; serviceIntent is kept
        // afterwards, so the next restart stops it again harmlessly.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
    }

    /**
     * Stopping before starting ensures that only the newest intent is tracked, so a later
     * background signal stops the right service.
     */
    public void restartService() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }

        serviceIntent = MyService.newIntent(appContext);
        startService(serviceIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN arrives once all of the app's UI is hidden. Together with screen-off it can
        // trigger onEnterBackground twice, and the second stopService has nothing left to stop.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            inBackground = true;
            onEnterBackground();
        }
    }

    /**
     * Uses <external storage root>/Cache when external storage is mounted (for example
     * /storage/emulated/0/Cache), otherwise a fixed app path; the directory is not created here.
     */
    public static String getCachePath() {
        String cachePath;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory().toString() + "/Cache";
        } else {
            cachePath = "/System/com.valnoto.yyb/Cache";
        }
        return cachePath;
    }
}
