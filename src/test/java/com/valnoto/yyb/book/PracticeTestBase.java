package com.valnoto.yyb.book;

import com.valnoto.yyb.book.homework.HomeworkTestBase;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the practice tests (word dictation, speech, listening exercises, dubbing
 * comments): those of the homework tests, with every audio file playing as a 1 s track, and the
 * main looper's clock running while a test waits (FileDownloader posts its callbacks with a delay).
 */
public abstract class PracticeTestBase extends HomeworkTestBase {

    @Before
    public void audioPlays() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Override
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
