package com.valnoto.yyb.point;

import android.app.DialogFragment;
import android.content.Intent;

import com.valnoto.yyb.R;
import com.valnoto.yyb.main.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PointTest extends ShopTestBase {

    /** H1: the main screen (re)loads the sign info, offers today's sign-in, and signing earns the rule's points. */
    @Test
    public void signInFromMainScreenEarnsPoints() {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // the main screen reloads the sign info on this broadcast (sent after each reward)
        main.sendBroadcast(new Intent("RECEIVER_REFRESH_POINT"));
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("SignDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("SignDialog");
        assertEquals("我的积分：120", text(dialog.getView(), R.id.sign_point));

        click(dialog.getView(), R.id.sign_btn);
        waitUntil(() -> "+5积分".equals(text(dialog.getView(), R.id.sign_reward)));
        assertEquals("我的积分：125", text(dialog.getView(), R.id.sign_point));
        assertEquals("已连续签到1天", text(dialog.getView(), R.id.sign_continuous));
        assertFalse(dialog.getView().findViewById(R.id.sign_btn).isEnabled());
        assertEquals(125, points("1"));
    }
}
