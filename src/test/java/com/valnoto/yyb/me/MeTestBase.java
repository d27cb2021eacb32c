package com.valnoto.yyb.me;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.main.MainTestBase;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the me/ tests: those of the main-area tests, with the main looper's clock going on
 * while a test waits. Seed users: 1 student without a class, 2 teacher of class 100001 (id c1), 31
 * student in c1, 32 student 艾小雨 waiting to join c1.
 */
public abstract class MeTestBase extends MainTestBase {

    /** Runs the main looper, its clock going on, until the condition holds (server answers arrive on it). */
    @Override
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }
}
