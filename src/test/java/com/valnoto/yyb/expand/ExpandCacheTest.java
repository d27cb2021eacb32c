package com.valnoto.yyb.expand;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandCache.CacheGridAdapter;
import com.valnoto.yyb.expand.expandCache.ExpandCacheAdapter;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheActivity;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheManagerActivity;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayActivity;
import com.valnoto.yyb.expand.manager.ExpandManagerActivity;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G3: caching a video of a directory for offline play (a class of its own: FileDownloader's static state). */
public class ExpandCacheTest extends MediaShopTest {

    /**
     * A tapped video is downloaded and recorded; cut off later (record unfinished, no file), it is
     * resumed by the next cache screen, of another directory, from the path the record keeps.
     */
    @Test
    public void aTappedVideoIsDownloadedAndRecorded() {
        // From the program's start to a directory's videos, whose cache button opens the cache screen.
        ExpandDirectoryActivity directories = openDirectories();
        ExpandPlayActivity play = videos(directories, 1, 2);
        click(play.findViewById(R.id.expand_cache));
        ExpandPlayCacheActivity activity = next(play, ExpandPlayCacheActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);

        // The download's callbacks come on the main looper after it is done, each of them (status
        // completed) marking the record finished: the cut-off below comes after the last of them.
        boolean[] completed = {false};
        DownloadManager.DownloadListener last = new DownloadManager.DownloadListener() {
            public void onTaskUpdated(BaseDownloadTask task) {
            }

            public void onTaskCompleted(BaseDownloadTask task) {
                completed[0] = true;
            }
        };
        DownloadManager.getInstance().addListener(last);
        click(row(list, 0));
        SQLVideoCacheInfo db = new SQLVideoCacheInfo(app);
        // The fly animation ends, the download runs through DownloadManager, the record turns finished.
        waitUntil(() -> completed[0]);
        DownloadManager.getInstance().removeListener(last);
        assertEquals(1, db.find("fileId=? and state=1", new String[]{"e1"}).size());
        VideoCacheInfo info = db.find("fileId=?", new String[]{"e1"}).get(0);
        File file = new File(info.getPath());
        assertTrue(file.isFile());
        assertEquals(new File("stubs/server/files/expand/e1.mp4").length(), file.length());
        assertEquals("t1", info.getDirId());

        // The download is cut off: its record back to unfinished, its file gone.
        info.setState(0);
        db.updata(info);
        assertTrue(file.delete());
        activity.onBackPressed();
        play.onBackPressed();
        // The second directory's cache screen resumes it, and it finishes.
        ExpandPlayActivity other = videos(directories, 2, 0);
        click(other.findViewById(R.id.expand_cache));
        next(other, ExpandPlayCacheActivity.class);
        waitUntil(() -> !db.find("fileId=? and state=1", new String[]{"e1"}).isEmpty());
        assertEquals(new File("stubs/server/files/expand/e1.mp4").length(), file.length());
    }

    /**
     * In a directory of fifty videos the cache screen's grid is scrolled to its end; the last
     * video tapped there flies to the badge and its download starts and is recorded.
     */
    @Test
    public void aVideoTappedAfterScrollingIsCached() {
        JSONArray entries = store.list("expandEntries");
        for (int i = 3; i <= 50; i++) {
            JSONObject entry = entries.getJSONObject(0).clone();
            entry.put("id", "e" + i);
            entry.put("sort", i);
            entries.add(entry);
        }
        ExpandPlayActivity play = videos(openDirectories(), 1, 50);
        click(play.findViewById(R.id.expand_cache));
        ExpandPlayCacheActivity activity = next(play, ExpandPlayCacheActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 50);
        list.scrollToPosition(49);
        waitUntil(() -> list.findViewHolderForAdapterPosition(49) != null);
        assertTrue(list.getChildCount() < 50);

        click(row(list, 49));
        // The fly animation ends and the video's cache record is made as its download starts.
        CacheGridAdapter adapter = (CacheGridAdapter) list.getAdapter();
        waitUntil(() -> adapter.getItem(49).getSqlId() != -1);
    }

    /**
     * In a directory of twenty cached videos the offline list is put in edit mode and scrolled to
     * its end; each row there shows its own video's title.
     */
    @Test
    public void rowsScrolledInEditModeShowTheirOwnVideos() throws IOException {
        for (int i = 1; i <= 20; i++) {
            cachedVideo("c" + i, "视频" + i);
        }
        ExpandPlayActivity play = openVideos();
        click(play.findViewById(R.id.expand_cache));
        ExpandPlayCacheActivity cache = next(play, ExpandPlayCacheActivity.class);
        click(cache.findViewById(R.id.expand_cache));
        ExpandPlayCacheManagerActivity activity = next(cache, ExpandPlayCacheManagerActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 20);

        click(activity.findViewById(R.id.expand_cache_edit));
        list.scrollToPosition(19);
        waitUntil(() -> list.findViewHolderForAdapterPosition(19) != null);
        assertTrue(list.getChildCount() < 20);
        ExpandCacheAdapter adapter = (ExpandCacheAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(adapter.getItem(list.getChildAdapterPosition(row)).getName(), text(row, R.id.group_title));
        }
    }

    /**
     * A video caching shows 缓存中 in the offline list's download row; paused, the row reads 已暂停
     * once the list is refreshed (edit mode turned on).
     */
    @Test
    public void aPausedDownloadShowsPausedInTheSummaryRow() {
        // Downloads of this class's earlier cases outlive them in DownloadManager.
        DownloadManager.getInstance().getTasks().clear();
        ExpandPlayActivity play = openVideos();
        click(play.findViewById(R.id.expand_cache));
        ExpandPlayCacheActivity cache = next(play, ExpandPlayCacheActivity.class);
        MyRecyclerView videos = cache.findViewById(R.id.recyclerview);
        waitUntil(() -> count(videos) == 2);
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_set);
        ExpandManagerActivity manager = next(main, ExpandManagerActivity.class);

        // The server holds its answers while the store is locked: the tapped video stays caching.
        synchronized (store) {
            click(row(videos, 1));
            waitUntil(() -> "1".equals(text(cache, R.id.download_num)));
            click(manager.findViewById(R.id.offline_box));
            ExpandPlayCacheManagerActivity activity = next(manager, ExpandPlayCacheManagerActivity.class);
            MyRecyclerView list = activity.findViewById(R.id.recyclerview);
            waitUntil(() -> count(list) == 1);
            assertEquals("亡羊补牢", text(row(list, 0), R.id.download_title));
            assertEquals("缓存中", text(row(list, 0), R.id.download_tip));

            // Paused as the app's download screens pause all downloads when they are left.
            FileDownloader.getImpl().pauseAll();
            click(activity.findViewById(R.id.expand_cache_edit));
            waitUntil(() -> !list.hasPendingAdapterUpdates());
            assertEquals("已暂停", text(row(list, 0), R.id.download_tip));
        }
    }
}
