package com.valnoto.yyb.main;

import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.GuideActivity;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.base.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends MainTestBase {

    /** A2: on the first run the splash opens the guide; its last page's button goes to login. */
    @Test
    public void firstRunShowsGuideThenLogin() {
        SplashActivity splash = start(SplashActivity.class, new android.content.Intent(app, SplashActivity.class));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        GuideActivity guide = next(splash, GuideActivity.class);

        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        int shown = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.guid_start);
            if (start.getVisibility() == View.VISIBLE) {
                shown++;
                start.performClick();
            }
        }
        assertEquals(1, shown);
        next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
    }
}
