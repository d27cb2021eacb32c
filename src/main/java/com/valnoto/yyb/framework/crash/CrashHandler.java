/*
 * Catches uncaught exceptions, appends a crash report to an app file, uploads and logs the same
 * details, then shows a six-second countdown dialog that restarts or ends the process.
 * uncaughtException hands off to handleCrash. handleCrash takes the activity from
 * ActivityCollector and stores it in the activity field, which collectDeviceInfo, saveCrashLog and
 * CrashDialog all read later, so it must be set before any of them runs. Only when handleCrash
 * declines, because there is no throwable or no activity, does the handler captured at
 * construction get the exception. The single instance is held by SingletonHolder.
 */
package com.valnoto.yyb.framework.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.log.LogUploader;
import com.valnoto.yyb.base.SplashActivity;
import com.valnoto.yyb.framework.utils.ActivityCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //程序的Context对象
    private Activity activity;
    //用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Joined to the storage directory path by string concatenation, so the leading and trailing
     * slashes act as the path separators; keep both if this changes.
     */
    private String crashDir = "/crash/";
    /**
     * The name is fixed, so every crash is appended to the same file in that directory.
     */
    private String crashFileName = "crash.log";
    /**
     * The default handler in place when this instance was created, before it was installed.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 收集表示设备的基本信息
     *
     * @return 非null
     */
    private StringBuffer collectDeviceInfo() {
        // Version name and code are recorded only when the package lookup succeeds; if it fails,
        // the error is printed and the report goes without them. deviceInfo is a field, so entries
        // from earlier calls stay and keys with the same name are overwritten.
        PackageInfo pi = null;
        PackageManager pm = activity.getPackageManager();
        try {
            pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pi != null) {
            String versionName = pi.versionName == null ? "null" : pi.versionName;
            String versionCode = pi.versionCode + "";
            deviceInfo.put("versionName", versionName);
            deviceInfo.put("versionCode", versionCode);
        }
        //反射采集设备信息
        Field[] fields = Build.class.getDeclaredFields();
        // Each field declared in Build is read with get(null) and stored under its own field name;
        // a field that throws IllegalAccessException is skipped.
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                deviceInfo.put(field.getName(), field.get(null).toString());
            } catch (IllegalAccessException e) {
                //忽略
            }
        }
        // Writes one key=value line per entry, in HashMap iteration order, which is not fixed.
        StringBuffer infoBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            infoBuffer.append(key + "=" + value + "\n");
        }
        return infoBuffer;
    }

    /**
     * defaultHandler is compared with this so the handler never calls itself if it was already the
     * default when this instance was created.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //使用系统的默认方式处理异常
        Thread.UncaughtExceptionHandler systemHandle = defaultHandler != this ? defaultHandler : null;
        //自行进行处理，如果不能处理交给系统处理
        if (!handleCrash(thread, ex) && systemHandle != null) {//如果已经处理了就不在交给系统处理
            systemHandle.uncaughtException(thread, ex);
        }
    }

    /**
     * Returning true stops uncaughtException from passing the exception on, so the process is then
     * ended by the dialog rather than by the default handler. activity is assigned before
     * saveCrashLog and collectDeviceInfo run, because both read it.
     */
    private boolean handleCrash(Thread thread, final Throwable ex) {
        if (ex == null) {//如果没有异常直接退出
            return false;
        }
        activity = ActivityCollector.INSTANCE.peek();
        if (activity == null) {//没有可用的Activity时不处理
            return false;
        }
        ex.printStackTrace();
        saveCrashLog(thread, ex);//保存log到外部文件
        String crashStr = "";
        // The user ID and login name go at the head of the uploaded text only when a user is
        // cached.
        if (UserCache.getUser() != null) {
            crashStr += "\n用户ID:" + UserCache.getUser().getUid() + "\n";
            crashStr += "登录名称:" + UserCache.getUser().getLoginName() + "\n";
        }
        crashStr += collectDeviceInfo().toString();
        crashStr += buildCrashReport(thread, ex).toString();
        // The uploaded and logged text is the optional user lines, then device info, then the
        // crash report; the file on disk gets only device info and the report.
        new LogUploader().uploadLog(crashStr);
        Log.e("crash", crashStr);
        // The dialog is built on a new thread that prepares its own Looper, so it does not rely on
        // the crashed thread's message loop.
        new Thread(new CrashDialog(thread)).start();
        return true;
    }

    /**
     * Output is a header with the local time as yyyy-MM-dd-HH-mm-ss, a colon and epoch
     * milliseconds, then a line with the thread name and ID, then stack traces.
     */
    private StringBuffer buildCrashReport(Thread thread, Throwable ex) {
        StringBuffer crashBuffer = new StringBuffer();
        long time = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        crashBuffer.append(sdf.format(new Date()) + ":").append(time).append("\n");
        crashBuffer.append("problem appears at thread:").append(thread.getName() + ",its ID:" + thread.getId() + "\n");
        StringWriter traceWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(traceWriter);
        ex.printStackTrace(printWriter);
        // printStackTrace already prints the Caused by chain, so this loop prints each cause's
        // trace a second time, on its own.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes it into traceWriter before toString reads the text.
        printWriter.close();//记得关闭
        String result = traceWriter.toString();
        crashBuffer.append(result);
        return crashBuffer;
    }

    /**
     * 保存错误日志
     */
    private void saveCrashLog(Thread thread, Throwable ex) {
        File crashFileDir;
        // The app's external files directory is used when storage reports MEDIA_MOUNTED; otherwise
        // its internal files directory is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //外部存储设备可用
            crashFileDir = new File(activity.getExternalFilesDir(null) + crashDir);
        } else {
            crashFileDir = new File(activity.getFilesDir() + crashDir);
        }
        // The result of mkdirs is not checked; if the directory is still missing, opening the file
        // throws FileNotFoundException, which is caught below and printed.
        if (!crashFileDir.exists() && !crashFileDir.isDirectory()) {//如果改文件夹并没有创建
            crashFileDir.mkdirs();//创建该文件夹
        }
        File crashFile = new File(crashFileDir, crashFileName);
        // This is checked before the stream opens, because opening in append mode creates the
        // file. On the first crash the file gets the device-info header plus a report; later
        // crashes append only a report.
        boolean fileIsNull = !crashFile.exists();
        try {
            OutputStream crashLogStream = new BufferedOutputStream(new FileOutputStream(crashFile, true));
            try {
                if (fileIsNull)
                    crashLogStream.write(collectDeviceInfo().toString().getBytes());
                crashLogStream.write(buildCrashReport(thread, ex).toString().getBytes());
            } finally {
                // Closed in finally so buffered bytes are flushed and the file is released even
                // when a write throws.
                crashLogStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The TextView is created when CrashDialog is constructed, on the crashing thread, from the
     * activity set by handleCrash. message holds the label text and starts at six seconds.
     */
    private class CrashDialog implements Runnable {
        TextView textView = new TextView(activity);
        String message = "程序崩溃中：6s";
        Thread thread;

        CrashDialog(Thread thread) {
            this.thread = thread;
        }

        @Override
        public void run() {
            // Looper.prepare lets this thread own the Handler and the CountDownTimer, which both
            // bind to the current thread's looper. Looper.loop at the end blocks the thread to
            // deliver their messages.
            Looper.prepare();
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // msg.what carries the whole seconds left; for example, 5 makes the label read
                    // 程序崩溃中：5s.
                    message = "程序崩溃中：" + msg.what + "s";
                    textView.setText(message);
                }
            };
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(message);
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setView(textView)
                    .setPositiveButton("重启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(activity, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            // After SplashActivity is started, the process is killed at once only
                            // if the crashed thread is named main; otherwise the countdown, which
                            // is not cancelled, still ends the process after six seconds.
                            if (thread.getName().equals("main"))
                                android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).setNegativeButton("结束", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The collected activities are cleared first, then the process is
                            // killed immediately.
                            ActivityCollector.INSTANCE.clear();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }).create();
            alertDialog.show();
            // 6000 ms in all with 1000 ms ticks. onTick turns the milliseconds left into seconds
            // by integer division, so 4990 ms shows as 4.
            new CountDownTimer(6000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Message m = handler.obtainMessage();
                    m.what = (int) (millisUntilFinished / 1000);
                    m.sendToTarget();
                }

                @Override
                public void onFinish() {
                    // Runs when the six seconds are up, whether or not the restart button was
                    // pressed.
                    ActivityCollector.INSTANCE.clear();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }.start();
            Looper.loop();
        }
    }

    /**
     * 静态内部类单例  只有调用getInstance的时候create SingletonHolder  才会初始化crashHandler，实现类似懒汉模式的作用
     */
    public static class SingletonHolder {
        /**
         * Created when SingletonHolder is first initialized, so defaultHandler is whatever handler
         * was the default at that moment.
         */
        private static final CrashHandler instance = new CrashHandler();

        public static CrashHandler getInstance() {
            return instance;
        }
    }
}
