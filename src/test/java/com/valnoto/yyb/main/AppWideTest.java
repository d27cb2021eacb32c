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

    /** On start the server's message pops up once; its button opens the article it points to. */
    @Test
    public void serverMessagePopsUpOnce() {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> messageDialog(main) != null);
        MessageDialog dialog = messageDialog(main);
        assertEquals("新的课本已经上架，快去看看吧。", text(dialog.getView(), R.id.message_tv));
        click(dialog.getView(), R.id.message_btn);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("8b7b1cb4ea8440179f9340b1b40a5db2", ((NewsListItem) news.getSerializableExtra("item")).getId());

        MainActivity again = start(MainActivity.class, new Intent(app, MainActivity.class));
        waitUntil(() -> store.find("messages", "id", "msg1").getJSONArray("shownTo").size() == 1);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(messageDialog(again));
    }

    /** The alert of the forced-offline receiver, among the dialogs shown (others may open after it). */
    private static android.app.Dialog offlineDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog || dialog instanceof AlertDialog) {
                return dialog;
            }
        }
        return null;
    }

    /** Signed in on another device, the next call signs this one out: the dialog leads to login. */
    @Test
    public void forcedOfflineWhenSignedInElsewhere() {
        signIn("1");
        store.user("1").put("deviceId", "another-phone");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        waitUntil(() -> offlineDialog() != null);
        assertFalse(com.valnoto.yyb.framework.utils.CommonUtils.getBooleanOrFalse(app, "IS_LOGIN"));
        android.app.Dialog dialog = offlineDialog();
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

    /** With every permission granted the main screen reports where the user is. */
    @Test
    public void locationIsReported() {
        signIn("1");
        com.baidu.location.BDLocation fix = new com.baidu.location.BDLocation();
        fix.setAddr(new com.baidu.location.Address.Builder().province("湖南省").city("长沙市").district("岳麓区").build());
        com.baidu.location.LocationClient.setTestLocation(fix);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            start(MainActivity.class, new Intent(app, MainActivity.class));
            waitUntil(() -> store.list("locations").size() == 1);
        } finally {
            com.baidu.location.LocationClient.setTestLocation(null);
        }
        assertEquals("1", store.list("locations").getJSONObject(0).getString("userId"));
        assertEquals("湖南省", store.list("locations").getJSONObject(0).getString("province"));
    }

    /** A push message opened from the notification is shown over the main screen. */
    @Test
    public void pushMessageIsShown() {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("push_content", "今晚八点直播课"));
        com.valnoto.yyb.framework.jpush.JpushMessageShowActivity shown = next(main, com.valnoto.yyb.framework.jpush.JpushMessageShowActivity.class);
        assertEquals("今晚八点直播课", text(shown.getWindow().getDecorView(), R.id.tv_content));
    }

    /** After the online-time limit the rest reminder comes up over the current screen. */
    @Test
    public void restReminderAfterOnlineLimit() {
        signIn("1");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        org.robolectric.Robolectric.buildService(com.valnoto.yyb.framework.service.MyService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(com.valnoto.yyb.framework.service.MyService.ONLINE_LIMIT_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
        boolean rest = false;
        for (Fragment f : main.getFragmentManager().getFragments()) {
            rest |= f instanceof com.valnoto.yyb.message.RestDialog;
        }
        assertTrue(rest);
    }
}
