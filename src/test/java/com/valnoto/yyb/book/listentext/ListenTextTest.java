package com.valnoto.yyb.book.listentext;

import android.view.View;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job D4: listen to a lesson on the tape-player screen, chapter by chapter. */
public class ListenTextTest extends BookTestBase {

    @Test
    public void playsAndPausesTheLessonByChapter() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        ListenTextActivity screen = start(ListenTextActivity.class, ListenTextActivity.createIntent(app, "l1", "听课文", "Unit 1 Hello!", dir, "", 0));
        assertEquals("Part A", ((TextView) screen.findViewById(R.id.listen_text_part_tv)).getText().toString());
        PlayerDelegate player = (PlayerDelegate) field(screen, "player");
        assertTrue(player.getSource().endsWith("record/l1"));

        View play = screen.findViewById(R.id.listen_text_play);
        play.performClick();
        assertTrue(player.isPlaying());
        play.performClick();
        assertFalse(player.isPlaying());

        screen.findViewById(R.id.listen_text_next).performClick();
        assertEquals("Part B", ((TextView) screen.findViewById(R.id.listen_text_part_tv)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.listen_text_next).getVisibility());
    }
}
