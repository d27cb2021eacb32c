package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.VideoPlayActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.book.clickread.ClickReadActivity;
import com.valnoto.yyb.book.listentext.ListenTextActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F7: the student downloads a part of the homework, does it in its screen and submits it. */
public class HomeworkDoTest extends HomeworkTestBase {

    /**
     * 13 and 25: the video or the game is downloaded, watched or played, and submitted on return;
     * 8 and 32: the text's package is downloaded and unpacked, its pages read or heard, and submitted.
     * (One test: FileDownloader keeps its service binding across tests of a class.)
     */
    @Test
    public void downloadedParts() {
        bindDownloadService();
        String[][] parts = {{"13", "v1", VideoPlayActivity.class.getName()}, {"25", "g1", WebViewActivity.class.getName()}};
        for (String[] part : parts) {
            Intent open = doPart("{detailId:'h1_0',moduleId:'" + part[0] + "',resourceId:'u1',chapterNo:'" + part[1] + "',listenTimes:'1'}");
            assertEquals(part[2], open.getComponent().getClassName());
            Activity screen = part[0].equals("13") ? start(VideoPlayActivity.class, open) : start(WebViewActivity.class, open);
            screen.onBackPressed();
            shadowOf(detail).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            submitted(detail);
        }

        Intent open = doPart("{detailId:'h1_0',moduleId:'8',resourceId:'l1',chapterPage:'Part A',listenTimes:'1'}");
        ClickReadActivity read = start(ClickReadActivity.class, open);
        // 提交作业 shows on the last page, where a swipe through the pages ends
        ((ViewPager) read.findViewById(R.id.pager)).setCurrentItem(1);
        View save = read.findViewById(R.id.homework_save_btn);
        waitUntil(() -> save.isShown() && !save.isLayoutRequested());
        click(read.getWindow().getDecorView(), R.id.homework_save_btn);
        confirm();
        submitted(read);

        open = doPart("{detailId:'h1_0',moduleId:'32',resourceId:'l2',chapterNo:'Part A',listenTimes:'1'}");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListenTextActivity listen = start(ListenTextActivity.class, open);
        View root = listen.getWindow().getDecorView();
        // 提交作业 shows once the last chapter has been heard to its end
        click(root, R.id.listen_text_play);
        View submit = root.findViewById(R.id.btn_submit);
        waitUntil(() -> submit.isShown() && !submit.isLayoutRequested());
        click(root, R.id.btn_submit);
        submitted(listen);
    }
}
