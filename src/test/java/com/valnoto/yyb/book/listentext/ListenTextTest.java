package com.valnoto.yyb.book.listentext;

import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Listen to a lesson on the tape-player screen, chapter by chapter. */
public class ListenTextTest extends BookTestBase {

    @Test
    public void playsAndPausesTheLessonByChapter() throws Exception {
        unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        // the shelf's 听课文, then the downloaded lesson
        ListenTextActivity screen = next(tapLesson("听课文", 0), ListenTextActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("Part A", text(root, R.id.listen_text_part_tv));
        PlayerDelegate player = (PlayerDelegate) field(screen, "player");
        assertTrue(player.getSource().endsWith("record/l1"));

        click(root, R.id.listen_text_play);
        assertTrue(player.isPlaying());
        click(root, R.id.listen_text_play);
        assertFalse(player.isPlaying());

        click(root, R.id.listen_text_next);
        assertEquals("Part B", text(root, R.id.listen_text_part_tv));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.listen_text_next).getVisibility());
    }

    /** A layout with fewer chapter numbers than pictures: the last pages join the chapter before, and it plays. */
    @Test
    public void aLayoutWithFewerChapterNumbersThanPagesStillPlays() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        editLayout(dir, "\"chapterNo\":\"Part A|Part B\"", "\"chapterNo\":\"Part A\"");
        ListenTextActivity screen = next(tapLesson("听课文", 0), ListenTextActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals("Part A", text(root, R.id.listen_text_part_tv));
        click(root, R.id.listen_text_play);
        assertTrue(((PlayerDelegate) field(screen, "player")).isPlaying());
    }
}
