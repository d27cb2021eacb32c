package com.valnoto.yyb.framework.utils.videoPlayer;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.valnoto.yyb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class MyVideoPlayerTest {

    private Activity activity;
    private MyVideoPlayer player;
    private MyVideoPlayerController controller;
    private final List<Integer> states = new ArrayList<>();

    private void setUpPlayer() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new MyVideoPlayer(activity);
        activity.setContentView(player);
        controller = new MyVideoPlayerController(activity);
        player.setVideoPlayerListener(states::add);
    }

    /**
     * A video that plays for 4 s.
     */
    private ShadowMediaPlayer.MediaInfo addMedia(String url) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
        info.scheduleEventAtOffset(4000, (mp, smp) -> { });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.getApplicationContext(), Uri.parse(url), null), info);
        return info;
    }

    private void advance(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void playsPausesCompletesThenANewSourceStartsAfresh() {
        setUpPlayer();
        addMedia("http://media.example/a.mp4");
        addMedia("http://media.example/b.mp4");
        player.setUp("http://media.example/a.mp4", null);
        player.setController(controller);
        assertFalse(player.needsReset());

        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        player.pause();
        player.resume();
        advance(5000);
        assertTrue(player.isCompleted());
        assertEquals(Arrays.asList(1, 2, 3, 4, 3, 7), states);
        assertEquals(View.VISIBLE, controller.findViewById(R.id.vp_completed).getVisibility());

        // The next video of a list: setUp drops the used media player, so start opens the new one.
        player.setUp("http://media.example/b.mp4", null);
        assertTrue(player.isIdle());
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aPlaybackErrorShowsRetryWhichOpensTheSourceAgain() {
        setUpPlayer();
        addMedia("http://media.example/c.mp4").scheduleErrorAtOffset(300, 1, -1004);
        player.setUp("http://media.example/c.mp4", null);
        player.setController(controller);
        player.start();
        advance(1000);
        assertTrue(player.isError());
        assertEquals(View.VISIBLE, controller.findViewById(R.id.vp_error).getVisibility());

        controller.findViewById(R.id.vp_retry).performClick();
        assertTrue(player.isPreparing());
        assertEquals(View.GONE, controller.findViewById(R.id.vp_error).getVisibility());
    }
}
