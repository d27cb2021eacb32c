/*
 * Wraps the FileDownloader library as a singleton that tracks tasks by id, passes every task
 * callback on to registered DownloadListener objects, and offers single or queued downloads. Tasks
 * enter the map when started or enqueued, and leave it on block completion, error or warn. The
 * Handler is bound to the looper of the thread that first creates the manager, and callbacks that
 * can arrive on other threads are posted to it. When the download service connects, every tracked
 * task is announced again so listeners can refresh their state.
 */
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
    /**
     * An id listed here causes its task to be paused the next time a callback for it reaches
     * notifyListeners; the id is then removed, so each entry acts once.
     */
    private List<Integer> pendingIds = new ArrayList<Integer>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                instance = new DownloadManager();
            }
        }

        return instance;
    }

    /**
     * Built with the no-argument constructor, so the thread that first calls getInstance() needs a
     * Looper, normally the main thread.
     */
    private Handler handler = new Handler();

    private DownloadManager() {
        FileDownloader.getImpl().addServiceConnectListener(new FileDownloadConnectListener() {
            @Override
            public void connected() {
                // 服务连接后刷新所有任务状态
                for (final Integer id : tasks.keySet()) {
                    // On the main thread listeners are told at once; otherwise each task is looked
                    // up now into a final local and the notification is posted to the handler.
                    if(CommonUtils.isMainThread()) {
                        notifyListeners(false, tasks.get(id));
                    } else {
                        final BaseDownloadTask task = tasks.get(id);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyListeners(false, task);
                            }
                        });
                    }
                }
            }

            @Override
            public void disconnected() {
                Log.e("11111112345", "disconnected");
            }
        });
        // Starts binding to the download service; connected() above runs once binding completes.
        FileDownloader.getImpl().bindService();
    }

    private FileDownloadListener taskListener = new FileDownloadListener() {

        @Override
        protected void started(BaseDownloadTask task) {
            super.started(task);
            notifyListeners(false, task);
        }

        @Override
        protected void pending(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isResuming, int currentOffset, int total) {
            super.connected(task, etag, isResuming, currentOffset, total);
            notifyListeners(false, task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Only the completed callback reports through onTaskCompleted; every other state goes
            // to onTaskUpdated.
            notifyListeners(true, task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int index, int total) {
            notifyListeners(false, task);
        }

        @Override
        protected void blockComplete(final BaseDownloadTask task) {
            // FileDownloader calls this on its own thread, and the task map and listeners belong to the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (tasks.containsKey(task.getId())) {
                        tasks.remove(task.getId());
                    }
                    notifyListeners(false, task);
                }
            });
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            // The task is dropped from tracking before listeners are notified, so they already
            // find it removed.
            removeTask(task.getId());
            notifyListeners(false, task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            if (tasks.containsKey(task.getId())) {
                tasks.remove(task.getId());
            }
            notifyListeners(false, task);
        }
    };

    private void notifyListeners(boolean isComplete, BaseDownloadTask task) {
        if (pendingIds.contains(task.getId())) {
            task.pause();
            // Removing by index avoids List.remove(int) taking the int id as a position.
            pendingIds.remove(pendingIds.indexOf(task.getId()));
        }
        // Iterating over a clone lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException.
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
        // setCallbackProgressTimes(50) limits progress callbacks to about 50 per download; if the
        // id is already tracked, the map keeps the earlier task object while this new task is the
        // one started.
        BaseDownloadTask task = FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(50).setPath(path).setListener(taskListener).setTag(tag);
        if (!tasks.containsKey(task.getId())) {
            tasks.put(task.getId(), task);
        }
        task.start();
    }

    public int enqueueDownload(String url, String path, Object tag) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url).addHeader("Accept-Encoding", "identity").setCallbackProgressTimes(50).setPath(path).setListener(taskListener).setTag(tag);
        if (!tasks.containsKey(task.getId())) {
            tasks.put(task.getId(), task);
        }
        task.asInQueueTask().enqueue();
        // Starts every queued task bound to taskListener, with false asking for parallel rather
        // than serial execution.
        FileDownloader.getImpl().start(taskListener, false);
        return task.getId();
    }

    public void removeTask(int id) {
        if (tasks.containsKey(id)) {
            tasks.remove(id);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer, BaseDownloadTask> getTasks() {
        return tasks;
    }

    public static long getTotalDownloadedBytes() {
        long downloaded = 0L;
        for(Iterator<Integer> it=instance.tasks.keySet().iterator(); it.hasNext(); ) {
            Integer id = it.next();
            // Static and reads instance directly, so getInstance() must have run first; sums the
            // bytes downloaded so far for tasks still tracked, which leaves out tasks removed on
            // block completion, error or warn.
            downloaded += FileDownloader.getImpl().getSoFar(instance.tasks.get(id).getId());
        }
        return downloaded;
    }
}
