package com.valnoto.yyb.expand;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandCache.CacheGridAdapter;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheActivity;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayActivity;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.utils.DownloadManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
