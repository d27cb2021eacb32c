package com.valnoto.yyb.expand;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheActivity;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G3: caching a video of a directory for offline play (a class of its own: FileDownloader's static state). */
public class ExpandCacheTest extends MediaShopTest {

    @Test
    public void aTappedVideoIsDownloadedAndRecorded() {
        ExpandDirectoryItem directory = new ExpandDirectoryItem();
        directory.setId("t1");
        directory.setName("成语故事");
        // The videos as ExpandPlayActivity gets them from exp/getModuleEntrys.
        ArrayList<ExpandVideoItem> videos = new ArrayList<>();
        for (Object o : store.list("expandEntries")) {
            if ("t1".equals(((JSONObject) o).getString("themeId"))) {
                videos.add(JSON.parseObject(o.toString(), ExpandVideoItem.class));
            }
        }
        ExpandPlayCacheActivity activity = start(ExpandPlayCacheActivity.class, ExpandPlayCacheActivity.newIntent(context, videos, directory, 0));
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) == videos.size());

        click(row(list, 0));
        SQLVideoCacheInfo db = new SQLVideoCacheInfo(context);
        // The fly animation ends, the download runs through DownloadManager, the record turns finished.
        waitFor(() -> !db.find("fileId=? and state=1", new String[]{"e1"}).isEmpty());
        VideoCacheInfo info = db.find("fileId=?", new String[]{"e1"}).get(0);
        File file = new File(info.getPath());
        assertTrue(file.isFile());
        assertEquals(new File("stubs/server/files/expand/e1.mp4").length(), file.length());
        assertEquals("t1", info.getDirId());
    }
}
