package com.valnoto.yyb.framework.utils;

import android.os.Handler;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadManager implements BaseDownloadTask.FinishListener {

    public static interface DownloadListener {
        public void onTaskUpdated(BaseDownloadTask task);

        public void onTaskCompleted(BaseDownloadTask task);
    }

    private static DownloadManager instance = null;
    private static String tag = "DownloadManager";
    private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
    private final Map<Integer, BaseDownloadTask> tasks = new HashMap<Integer, BaseDownloadTask>();
    private List<Integer> pendingIds = new ArrayList<Integer>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                instance = new DownloadManager();
            }
        }

        return instance;
    }

    private Handler handler = new Handler();

    private DownloadManager() {
        FileDownloader.a().a(new FileDownloadConnectListener() {
            @Override
            public void a() {
                // 服务连接后刷新所有任务状态
                for (final Integer id : tasks.keySet()) {
                    if(CommonUtils.isMainThread()) {
                        notifyListeners(false, tasks.get(id));
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListeners(false, tasks.get(id));
                            }
                        });
                    }
                }
            }

            @Override
            public void b() {
                Log.e("11111112345", "disconnected");
            }
        });
        FileDownloader.a().c();
    }

    private FileDownloadListener taskListener = new FileDownloadListener() {

        @Override
        protected void a(BaseDownloadTask task) {
            super.a(task);
            notifyListeners(false, task);
        }

        @Override
        protected void a(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isResuming, int currentOffset, int total) {
            super.connected(task, etag, isResuming, currentOffset, total);
            notifyListeners(false, task);
        }

        @Override
        protected void b(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void b(BaseDownloadTask task) {
            notifyListeners(true, task);
        }

        @Override
        protected void c(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void c(BaseDownloadTask task) {
            if (tasks.containsKey(task.f())) {
                tasks.remove(task.f());
            }
            notifyListeners(false, task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            removeTask(task.f());
            notifyListeners(false, task);
        }

        @Override
        protected void d(BaseDownloadTask task) {
            if (tasks.containsKey(task.f())) {
                tasks.remove(task.f());
            }
            notifyListeners(false, task);
        }
    };

    private void notifyListeners(boolean isComplete, BaseDownloadTask task) {
        if (pendingIds.contains(task.f())) {
            task.e();
            pendingIds.remove(pendingIds.indexOf(task.f()));
        }
        @SuppressWarnings("unchecked")
        ArrayList<DownloadListener> listenersCopy = (ArrayList<DownloadListener>) listeners
                .clone();
        for (DownloadListener listener : listenersCopy) {
            if (isComplete) {
                listener.onTaskCompleted(task);
            } else {
                listener.onTaskUpdated(task);
            }
        }
    }

    @Override
    public void over(BaseDownloadTask task) {
        synchronized (tasks) {
            tasks.remove(task);
            return;
        }
    }

    public boolean removeListener(DownloadListener listener) {
        return listeners.remove(listener);
    }

    public void addListener(DownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startDownload(String url, String path, Object tag) {
        BaseDownloadTask task = FileDownloader.a().a(url).a("Accept-Encoding", "identity").a(50).a(path).setListener(taskListener).setTag(tag);
        if (!tasks.containsKey(task.f())) {
            tasks.put(task.f(), task);
        }
        task.d();
    }

    public int enqueueDownload(String url, String path, Object tag) {
        BaseDownloadTask task = FileDownloader.a().a(url).a("Accept-Encoding", "identity").a(50).a(path).setListener(taskListener).setTag(tag);
        if (!tasks.containsKey(task.f())) {
            tasks.put(task.f(), task);
        }
        FileDownloader.a().e();
        return task.f();
    }

    public void removeTask(int id) {
        if (tasks.containsKey(id)) {
            tasks.remove(id);
        }
    }

    public Map<Integer, BaseDownloadTask> getTasks() {
        return tasks;
    }

    public static long getTotalDownloadedBytes() {
        long downloaded = 0L;
        for(Iterator<Integer> it=instance.tasks.keySet().iterator(); it.hasNext(); ) {
            Integer id = it.next();
            downloaded += FileDownloader.a().c(instance.tasks.get(id).f());
        }
        return downloaded;
    }
}
