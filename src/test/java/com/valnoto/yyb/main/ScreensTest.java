package com.valnoto.yyb.main;

import android.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.SimpleEditActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.model.HelpUrls;
import com.valnoto.yyb.message.MessageDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends MainTestBase {

    /** A web page opens its address; a local page that was not downloaded says so and closes. */
    @Test
    public void webPageAndMissingLocalPage() {
        signIn("1");
        WebViewActivity web = start(WebViewActivity.class,
                WebViewActivity.createIntent(app, "友情链接", HelpUrls.getFriendlyLinkUrl(), false, true, -1));
        ShadowLooper.idleMainLooper();
        assertEquals(HelpUrls.getFriendlyLinkUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        WebViewActivity local = start(WebViewActivity.class,
                WebViewActivity.createIntent(app, "课件", "/no/such/index.html", true, true, -1));
        ShadowLooper.idleMainLooper();
        MessageDialog missing = null;
        for (Fragment f : local.getFragmentManager().getFragments()) {
            if (f instanceof MessageDialog) {
                missing = (MessageDialog) f;
            }
        }
        assertEquals("文件不存在，请重新下载", text(missing.getView(), R.id.message_tv));
        click(missing.getView(), R.id.message_btn);
        assertTrue(local.isFinishing());
    }

    /** The one-field edit screen hands back the text only when its caller accepts it. */
    @Test
    public void oneFieldEdit() {
        final String[] submitted = {null};
        SimpleEditActivity edit = start(SimpleEditActivity.class, SimpleEditActivity.createIntent(app, "昵称", "李明", "",
                new SimpleEditActivity.EditCallback() {
                    @Override
                    public boolean validate(String result) {
                        return !result.isEmpty();
                    }

                    @Override
                    public void onSubmit(String result) {
                        submitted[0] = result;
                    }
                }));
        EditText field = edit.findViewById(R.id.edit);
        assertEquals("李明", field.getText().toString());
        field.setText("");
        click(edit.getWindow().getDecorView(), R.id.btn_submit);
        assertFalse(edit.isFinishing());
        field.setText("小明");
        click(edit.getWindow().getDecorView(), R.id.btn_submit);
        assertEquals("小明", submitted[0]);
        assertTrue(edit.isFinishing());
    }
}
