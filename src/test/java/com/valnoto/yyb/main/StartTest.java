package com.valnoto.yyb.main;

import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.GuideActivity;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.base.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends MainTestBase {

    /** On the first run the splash opens the guide; its last page's button goes to login. */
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

    /** Back pressed on the splash leaves the program; no screen opens after it. */
    @Test
    public void backOnSplashOpensNothing() {
        org.robolectric.android.controller.ActivityController<SplashActivity> splash =
                org.robolectric.Robolectric.buildActivity(SplashActivity.class, new android.content.Intent(app, SplashActivity.class)).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** A6 (manager): the management password is reset with an SMS code; a wrong code is refused. */
    @Test
    public void managerPasswordResetWithSmsCode() {
        signIn("1");
        String before = store.user("1").getString("managePassword");
        com.valnoto.yyb.base.ForegetPasswordActivity reset = start(com.valnoto.yyb.base.ForegetPasswordActivity.class,
                new android.content.Intent(app, com.valnoto.yyb.base.ForegetPasswordActivity.class).putExtra("manager", true));
        View root = reset.getWindow().getDecorView();
        ((android.widget.EditText) reset.findViewById(R.id.et_username)).setText("13800000001");
        click(root, R.id.btn_get_code);
        waitUntil(() -> store.lastCode("13800000001") != null);
        ((android.widget.EditText) reset.findViewById(R.id.et_password)).setText("8888");
        ((android.widget.EditText) reset.findViewById(R.id.et_code)).setText("000000".equals(store.lastCode("13800000001")) ? "111111" : "000000");
        click(root, R.id.btn_register);
        waitUntil(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null
                && !org.robolectric.shadows.ShadowToast.getTextOfLatestToast().isEmpty() && !reset.isFinishing());
        assertEquals(before, store.user("1").getString("managePassword"));

        ((android.widget.EditText) reset.findViewById(R.id.et_code)).setText(store.lastCode("13800000001"));
        click(root, R.id.btn_register);
        waitUntil(() -> "密码已重置".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("8888", store.user("1").getString("managePassword"));
        assertTrue(reset.isFinishing());
    }
}
