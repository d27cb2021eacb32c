package com.valnoto.yyb.book.grounding;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.book.grounding.adapter.DownloadListAdapter;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenerMaterialTest extends PracticeTestBase {

    private GroundingActivity hub;
    private ListenerMaterialActivity screen;

    private ListView units(ListenerMaterialActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** From the training hub, its listening-material list. */
    private ListenerMaterialActivity openMaterial() {
        click(hub.getWindow().getDecorView(), R.id.rl_material);
        return next(hub, ListenerMaterialActivity.class);
    }

    /** Student 1, from the shelf's 基础训练, downloads the first unit: the details screen the list then opens. */
    private Intent downloadFirstUnit() {
        signIn("1");
        bindDownloadService();
        hub = openModule("基础训练", GroundingActivity.class);
        screen = openMaterial();
        ListView list = units(screen);
        list.performItemClick(null, 0, 0);
        if (dialog() != null) {
            clickText(dialogView(), "继续下载");
        }
        DownloadListAdapter adapter = (DownloadListAdapter) list.getAdapter();
        waitUntil(() -> adapter.getBean(0).getDownLoadStatus() == -3);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return started(screen, ListenerMaterialDetailsActivity.class);
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** F2: from the shelf's 基础训练, a free unit's MP3s download from the server, then play page by page. */
    @Test
    public void downloadUnitAndOpenMaterial() {
        Intent intent = downloadFirstUnit();
        ListView list = units(screen);
        assertEquals(3, list.getAdapter().getCount());
        UnitListBean unit = ((DownloadListAdapter) list.getAdapter()).getBean(0);
        for (UnitListBean.QuestionListBean question : unit.getQuestionList()) {
            assertEquals(8340, new File(question.getSaveFilePath()).length());
        }

        // Robolectric's media player plays any source given a length: 3 s here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListenerMaterialDetailsActivity details = start(ListenerMaterialDetailsActivity.class, intent);
        View root = details.getWindow().getDecorView();
        assertEquals("1/2", text(root, R.id.tv_pager_number));
        click(root, R.id.btn_next);
        assertEquals("2/2", text(root, R.id.tv_pager_number));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_next).getVisibility());
    }

    /** A downloaded unit's delete button removes its folder, and the list opened again offers it for download. */
    @Test
    public void deletedUnitIsNotListedAsDownloaded() {
        downloadFirstUnit();
        ListView list = units(screen);
        File folder = new File(((DownloadListAdapter) list.getAdapter()).getBean(0).getSaveFilePath());
        assertTrue(folder.isDirectory());
        ImageView action = list.getChildAt(0).findViewById(R.id.task_action_btn);
        assertEquals(R.drawable.icon_del, icon(action));
        tap(action);
        assertFalse(folder.exists());

        ListView again = units(openMaterial());
        waitUntil(() -> again.getChildCount() > 0);
        assertEquals(R.drawable.icon_download, icon(again.getChildAt(0).findViewById(R.id.task_action_btn)));
    }

    /** On a phone's screen, a clip tapped after the playing one scrolled out of the grid plays. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void clipTappedAfterScrollingPlays() {
        JSONArray clips = new JSONArray();
        for (int i = 0; i < 60; i++) {
            JSONObject clip = new JSONObject();
            clip.put("start", String.valueOf(i * 50 / 1000.0));
            clip.put("end", String.valueOf((i + 1) * 50 / 1000.0));
            clips.add(clip);
        }
        store.list("trainUnits").getJSONObject(0).getJSONArray("questionList").getJSONObject(0).put("rectInfo", clips.toJSONString());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListenerMaterialDetailsActivity details = start(ListenerMaterialDetailsActivity.class, downloadFirstUnit());
        ViewPager pager = details.findViewById(R.id.viewPager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView grid = page.findViewById(R.id.recyclerview);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        tap(grid.findViewHolderForAdapterPosition(0).itemView);

        grid.scrollToPosition(59);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(59) != null);
        assertNull(grid.getLayoutManager().findViewByPosition(0));
        View last = grid.findViewHolderForAdapterPosition(59).itemView;
        tap(last);
        assertTrue(((ImageView) last.findViewById(R.id.iv_trumpet)).getDrawable() instanceof AnimationDrawable);
    }

    /** Units past the first two need the training bought: a tap opens the payment screen. */
    @Test
    public void lockedUnitOpensPayment() {
        signIn("1");
        ListenerMaterialActivity screen = start(ListenerMaterialActivity.class, ListenerMaterialActivity.newIntent(app, book()));
        units(screen).performItemClick(null, 2, 0);
        Intent pay = started(screen, PayActivity.class);
        assertTrue(pay.getExtras().toString().contains("基础训练"));
    }
}
