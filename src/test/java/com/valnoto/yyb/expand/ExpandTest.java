package com.valnoto.yyb.expand;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.expand.expandCache.ExpandPlayCacheManagerActivity;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayActivity;
import com.valnoto.yyb.expand.expandPlay.ExpandPlayAdapter;
import com.valnoto.yyb.expand.manager.CollectAdapter;
import com.valnoto.yyb.expand.manager.ExpandCollectActivity;
import com.valnoto.yyb.expand.manager.ExpandHistoryActivity;
import com.valnoto.yyb.expand.manager.ExpandManagerActivity;
import com.valnoto.yyb.expand.model.ExpandDirectoryItem;
import com.valnoto.yyb.framework.db.SQLVideoCacheInfo;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G1-G4: extension directories, playing, collecting and sharing a video, the offline cache, history and
 * favourites, each from the program's start: the expand tab, or the main screen's 视频管理 menu.
 */
public class ExpandTest extends MediaShopTest {

    /** The expand-tab's 视频管理 screen from the main screen's menu, then the box tapped there. */
    private <A extends android.app.Activity> A managed(int box, Class<A> type) {
        MainActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.menu_item_set);
        ExpandManagerActivity manager = next(main, ExpandManagerActivity.class);
        click(manager.findViewById(box));
        return next(manager, type);
    }

    private boolean collected(String entryId) {
        for (Object o : store.list("expandCollect")) {
            if (((JSONObject) o).getString("entryId").equals(entryId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void directoriesOfAModuleOpenTheirVideos() {
        ExpandPlayActivity play = openVideos();
        assertEquals("t1", ((ExpandDirectoryItem) play.getIntent().getParcelableExtra("item")).getId());
    }

    @Test
    public void playingAVideoCountsItAndTheStarCollectsIt() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("http://video-cdn.example/expand/e2.mp4"), null),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        ExpandPlayActivity activity = openVideos();
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);

        click(row(list, 1));
        waitUntil(() -> store.find("expandEntries", "id", "e2").getIntValue("playTimes") == 1);
        assertEquals("e2", store.list("expandHistory").getJSONObject(0).getString("entryId"));

        ExpandPlayAdapter adapter = (ExpandPlayAdapter) list.getAdapter();
        click(activity.findViewById(R.id.expand_collect));
        waitUntil(() -> collected("e2") && adapter.getItem(1).isCollectStatus());
        click(activity.findViewById(R.id.expand_collect));
        waitUntil(() -> !collected("e2") && !adapter.getItem(1).isCollectStatus());

        // The share link names the video by its path, not by its whole URL.
        click(activity.findViewById(R.id.expand_share));
        String link = dialog(activity, ShareDialog.class).getArguments().getString("shareUrl");
        assertTrue(link, link.startsWith("http://share.example/expvideo.html?id=expand/e2.mp4&name="));
    }

    /** A video played is listed in the history with the time it was played. */
    @Test
    public void historyListsWhatWasPlayed() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("http://video-cdn.example/expand/e2.mp4"), null),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        click(row((MyRecyclerView) openVideos().findViewById(R.id.recyclerview), 1));
        waitUntil(() -> store.list("expandHistory").size() == 1);
        String played = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(store.list("expandHistory").getJSONObject(0).getLongValue("date"));
        ExpandHistoryActivity activity = managed(R.id.history_box, ExpandHistoryActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 1);
        assertEquals("亡羊补牢", text(row(list, 0), R.id.video_title));
        assertEquals(played, text(row(list, 0), R.id.history_date));
    }

    @Test
    public void theStarOfAFavouriteTakesItOutAndPutsItBack() {
        JSONObject favourite = new JSONObject();
        favourite.put("puserId", "1");
        favourite.put("entryId", "e1");
        favourite.put("date", 1500000000000L);
        store.list("expandCollect").add(favourite);
        ExpandCollectActivity activity = managed(R.id.collect_box, ExpandCollectActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 1);

        CollectAdapter adapter = (CollectAdapter) list.getAdapter();
        click(row(list, 0).findViewById(R.id.collect_iv));
        waitUntil(() -> !collected("e1") && !adapter.getItem(0).isCollectStatus());
        click(row(list, 0).findViewById(R.id.collect_iv));
        waitUntil(() -> collected("e1") && adapter.getItem(0).isCollectStatus());
    }

    @Test
    public void cachedDirectoriesAreListedAndDeleted() throws IOException {
        File video = cachedVideo("e1", "守株待兔");

        ExpandPlayCacheManagerActivity activity = managed(R.id.offline_box, ExpandPlayCacheManagerActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 1);
        assertEquals("成语故事", text(row(list, 0), R.id.group_title));

        click(activity.findViewById(R.id.expand_cache_edit));
        click(row(list, 0));
        click(activity.findViewById(R.id.expand_cache_delete));
        waitUntil(() -> count(list) == 0);
        assertFalse(video.exists());
        assertTrue(new SQLVideoCacheInfo(app).find("dirId=?", new String[]{"t1"}).isEmpty());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
