package com.valnoto.yyb.me;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app update (C2).
 */
public class UpdateTest extends MeTestBase {

    /** Taps the about page's 检查更新; the update dialog it shows (the main screen may show its own). */
    private View updateDialog(AboutActivity about) {
        assertTrue(clickText(about.getWindow().getDecorView(), "检查更新"));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getOwnerActivity() == about
                && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.update_title).startsWith("发现新版本"));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The check finds the server's newer version, downloads the package and hands it to the installer. */
    @Test
    public void updateIsFoundDownloadedAndInstalled() {
        signIn("1");
        AboutActivity about = openProfileMenu("关于一学英语宝", AboutActivity.class);
        View dialog = updateDialog(about);
        assertEquals("发现新版本:9.0.0", text(dialog, R.id.update_title));
        assertEquals("修复了已知问题", text(dialog, R.id.update_content));
        assertEquals(View.VISIBLE, about.findViewById(R.id.new_update).getVisibility());
        // 检查更新 again, with 有新版本 now beside it
        click(dialog, R.id.update_cancel);
        dialog = updateDialog(about);

        // FileDownloader's service runs in this process: its binder is handed to the bind request.
        IBinder service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service);
        click(dialog, R.id.update_ok);
        waitUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileZiDongShengJi));
        assertTrue(apk.list()[0].endsWith("_900.apk"));
    }

    /** A forced update offers no way out of the dialog. */
    @Test
    public void forcedUpdateHasNoCancel() {
        store.list("appVersion").getJSONObject(0).put("ismustupdate", "Y");
        signIn("1");
        AboutActivity about = start(AboutActivity.class, AboutActivity.createIntent(app));
        assertEquals(View.GONE, updateDialog(about).findViewById(R.id.update_cancel).getVisibility());
    }
}
