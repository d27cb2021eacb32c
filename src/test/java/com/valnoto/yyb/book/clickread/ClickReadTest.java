package com.valnoto.yyb.book.clickread;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job D3: click-read the pages of a downloaded lesson and tap a sentence to hear it. */
public class ClickReadTest extends BookTestBase {

    @Test
    public void tapASentenceToHearIt() throws Exception {
        unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        // the shelf's 课本点读, then the downloaded lesson
        ClickReadActivity screen = next(tapLesson("课本点读", 0), ClickReadActivity.class);
        assertEquals("1/2", text(screen.getWindow().getDecorView(), R.id.page_number_view));

        // the second sentence of page 1, by its place on the page image
        screen.onPointClick(0.5f, 0.6f);
        PlayerDelegate player = (PlayerDelegate) field(screen, "audioPlayer");
        waitUntil(player::isPlaying);
        assertTrue(player.getSource().endsWith("/record/l1"));
    }

    /** The menu's 连续播放 brings 暂停 and 停止 in its place, 停止 brings the menu back; 设置 opens the settings. */
    @Test
    public void playOnFromTheMenu() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        ClickReadActivity screen = start(ClickReadActivity.class, ClickReadActivity.createIntent(app, book(), "l1", "Unit 1 Hello!", dir, false));
        android.view.View root = screen.getWindow().getDecorView();
        click(root, com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        click(root, R.id.btn_continue);
        android.view.View stop = root.findViewById(R.id.btn_stop);
        waitUntil(() -> stop.isShown() && !stop.isLayoutRequested());
        assertTrue(root.findViewById(R.id.btn_pause).isShown());
        click(root, R.id.btn_stop);
        assertEquals(android.view.View.VISIBLE, root.findViewById(R.id.actionmenu).getVisibility());
        click(root, R.id.setting);
        assertTrue(((android.widget.PopupWindow) field(screen, "settingsPopup")).isShowing());
    }

    @Test
    public void aPackageWithoutItsLayoutAsksForADownloadAgain() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        assertTrue(new File(dir, "rectInfo.json").delete());
        start(ClickReadActivity.class, ClickReadActivity.createIntent(app, book(), "l1", "Unit 1 Hello!", dir, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
