package com.valnoto.yyb.main;

import android.app.Fragment;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.news.NewsActivity;
import com.valnoto.yyb.news.NewsListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppWideTest extends MainTestBase {

    private static MessageDialog messageDialog(MainActivity main) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof MessageDialog) {
                return (MessageDialog) f;
            }
        }
        return null;
    }

    /** B10: on start the server's message pops up once; its button opens the article it points to. */
    @Test
    public void serverMessagePopsUpOnce() {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> messageDialog(main) != null);
        MessageDialog dialog = messageDialog(main);
        assertEquals("新的课本已经上架，快去看看吧。", text(dialog.getView(), R.id.message_tv));
        dialog.getView().findViewById(R.id.message_btn).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("8b7b1cb4ea8440179f9340b1b40a5db2", ((NewsListItem) news.getSerializableExtra("item")).getId());

        MainActivity again = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> store.find("messages", "id", "msg1").getJSONArray("shownTo").size() == 1);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(messageDialog(again));
    }

    /** B14: signed in on another device, the next call signs this one out: the dialog leads to login. */
    @Test
    public void forcedOfflineWhenSignedInElsewhere() {
        signIn("1");
        store.user("1").put("deviceId", "another-phone");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(com.valnoto.yyb.framework.utils.CommonUtils.getBooleanOrFalse(app, "IS_LOGIN"));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShadowLooper.idleMainLooper();
        boolean toLogin = false;
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            toLogin |= next.getComponent() != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(toLogin);
    }
}
