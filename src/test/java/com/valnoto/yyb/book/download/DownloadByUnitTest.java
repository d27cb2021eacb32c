package com.valnoto.yyb.book.download;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ExpandableListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.book.BookTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download centre grouped by unit; a video is downloaded, then opened. */
public class DownloadByUnitTest extends BookTestBase {

    @Test
    public void downloadsAUnitsVideoAndPlaysIt() throws InterruptedException {
        DownLoadExpandableActivity screen = openModule("配套影音", DownLoadExpandableActivity.class);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlistview);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
        waitUntil(() -> !adapter.getItem(0, 0).getSaveFilePath().isEmpty());
        assertEquals(24, new File(adapter.getItem(0, 0).getSaveFilePath()).length());

        while (shadowOf(screen).getNextStartedActivity() != null) {
            // what the finished download opened
        }
        Thread.sleep(600);  // the next tap comes later than the fast-click guard's half second
        list.performItemClick(null, 1, 0);
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent video = started(screen, VideoPlayActivity.class);
        assertTrue(video.getExtras().toString().contains(adapter.getItem(0, 0).getSaveFilePath()));
    }
}
