package com.valnoto.yyb.framework.crash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valnoto.yyb.base.SplashActivity;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.MainTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An uncaught exception on the main thread is logged to a file, uploaded, and offers a restart.
 * Runs in surefire's execution crash-report (pom), where android.os.Build is not instrumented: it
 * keeps static fields only, as on a device, where CrashHandler reads them with field.get(null).
 */
@RunWith(CrashReportTest.Runner.class)
public class CrashReportTest extends MainTestBase {

    /** Robolectric's reset of Build after the test needs the instrumented class; this JVM ends after it. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> type) throws InitializationError {
            super(type);
        }

        @Override
        protected void finallyAfterTest(FrameworkMethod method) {
            try {
                super.finallyAfterTest(method);
            } catch (AssertionError e) {
                if (!(e.getCause() instanceof NoSuchMethodException)) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void crashIsLoggedUploadedAndOffersRestart() throws Exception {
        signIn("1");
        MainActivity main = openMain();
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, new IllegalStateException("boom"));

        String log = new String(Files.readAllBytes(new File(main.getFilesDir(), "crash/crash.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("versionName=1.0.0") && log.contains("java.lang.IllegalStateException: boom"));
        waitUntil(() -> !store.list("logs").isEmpty());
        String uploaded = store.list("logs").getJSONObject(0).getString("content");
        assertTrue(uploaded, uploaded.contains("用户ID:1") && uploaded.contains("MODEL=") && uploaded.contains("boom"));

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the restart: the launcher activity again (the permission request of the main screen comes first)
        waitUntil(() -> {
            Intent started = shadowOf(main).getNextStartedActivity();
            return started != null && started.getComponent() != null
                    && SplashActivity.class.getName().equals(started.getComponent().getClassName());
        });
    }
}
