package com.valnoto.yyb.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.speechevaluation.SpeechListActivity;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.book.BookFragment;
import com.valnoto.yyb.main.book.BookSwitchActivity;
import com.valnoto.yyb.news.NewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends MainTestBase {

    /** A signed-in start opens the main screen; the tabs switch title and fragment; back twice leaves. */
    @Test
    public void mainScreenTabsAndDoubleBackExit() {
        signIn("1");
        MainActivity main = openMain();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        String[] titles = {null, "发现", "拓展", "我"};
        for (int tab = 1; tab < 4; tab++) {
            bar.selectTab(tab);
            ShadowLooper.idleMainLooper();
            assertEquals(titles[tab], text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));
        }
        assertFalse(fragment(main, ProfileFragment.class).isHidden());
        

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The shelf shows the current book's modules from the server; a module opens its screen and is counted. */
    @Test
    public void shelfModulesOpenTheirScreens() {
        signIn("1");
        MainActivity main = openMain();
        MyRecyclerView grid = shelfGrid(main);
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals("PEP版三年级上册", text(main.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertEquals("语音评测", text(row(grid, 2), R.id.module_Name));

        row(grid, 2).performClick();
        next(main, SpeechListActivity.class);
        JSONObject book = store.find("books", "id", "4770bf5862aa4fcbb15a3c6ad143bc3d");
        waitUntil(() -> book.getIntValue("hits") == 1);
    }

    /** The menu opens the book switch; the picked book is saved and the shelf reloads with it. */
    @Test
    public void switchTextbookReloadsShelf() {
        signIn("1");
        MainActivity main = openMain();
        shelfGrid(main);

        shadowOf(main).clickMenuItem(R.id.menu_item_switch_book);
        BookSwitchActivity switcher = next(main, BookSwitchActivity.class);
        MyRecyclerView list = switcher.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        // the user's book on the server, then the twelve the app lists itself
        assertEquals(13, list.getAdapter().getItemCount());
        // the app's own entry 湘鲁版三年级上册
        row(list, 5).performClick();
        assertTrue(switcher.isFinishing());
        assertEquals(1002, shadowOf(switcher).getResultCode());

        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1002, null);
        waitUntil(() -> "湘鲁版三年级上册".equals(text(main.getWindow().getDecorView(), R.id.tv_toolbar_title)));
        assertEquals(4, shelfGrid(main).getAdapter().getItemCount());
    }

    /** A module name that the server sets for one book is not kept for the next book, which has none. */
    @Test
    public void switchedTextbookShowsItsOwnModuleNames() {
        store.find("books", "id", "4770bf5862aa4fcbb15a3c6ad143bc3d").put("aliasStr", "||Speak");
        signIn("1");
        MainActivity main = openMain();
        assertEquals("Speak", text(row(shelfGrid(main), 2), R.id.module_Name));

        shadowOf(main).clickMenuItem(R.id.menu_item_switch_book);
        BookSwitchActivity switcher = next(main, BookSwitchActivity.class);
        MyRecyclerView list = switcher.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        tap(row(list, 5));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1002, null);
        waitUntil(() -> "湘鲁版三年级上册".equals(text(main.getWindow().getDecorView(), R.id.tv_toolbar_title)));
        assertEquals("语音评测", text(row(shelfGrid(main), 1), R.id.module_Name));
    }

    /** The shelf's banner shows the news; tapping one opens the article. */
    @Test
    public void bannerOpensNews() {
        signIn("1");
        MainActivity main = openMain();
        shelfGrid(main);
        View banner = fragment(main, BookFragment.class).getView().findViewById(R.id.banner);
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) banner).getChildAt(0);
        waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == store.list("news").size());
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 480);
        pages.getChildAt(0).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(store.list("news").getJSONObject(0).getString("id"),
                ((com.valnoto.yyb.news.NewsListItem) news.getSerializableExtra("item")).getId());
    }
}
