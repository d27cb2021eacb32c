package com.valnoto.yyb.book.clickread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Click-read the pages of a downloaded lesson and tap a sentence to hear it. */
public class ClickReadTest extends BookTestBase {

    @Test
    public void tapASentenceToHearIt() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        JSONArray sentences = store.find("listenResources", "id", "l1").getJSONObject("rect").getJSONArray("rectInfo");
        // the recording lasts until the last sentence's end
        int length = (int) (sentences.getJSONObject(3).getFloatValue("end") * 1000);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(length, 0));
        // the shelf's 课本点读, then the downloaded lesson
        ClickReadActivity screen = next(tapLesson("课本点读", 0), ClickReadActivity.class);
        assertEquals("1/2", text(screen.getWindow().getDecorView(), R.id.page_number_view));
        // every sentence lasts a second or more, so continuous play and A-B repeat take each
        assertEquals(4, ((List<?>) field(screen, "clipList")).size());

        // a tap on the middle of page 1's second sentence, whose box is in the page image's pixels
        ClickReadView page = screen.findViewById(R.id.book_click_read);
        waitUntil(() -> page.getWidth() > 0);
        BitmapFactory.Options image = new BitmapFactory.Options();
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dir + "/bookimgs/p1", image);
        JSONObject box = sentences.getJSONObject(1);
        tap(page, (box.getFloatValue("left") + box.getFloatValue("width") / 2) * page.getWidth() / image.outWidth,
                (box.getFloatValue("top") + box.getFloatValue("height") / 2) * page.getHeight() / image.outHeight);
        PlayerDelegate player = (PlayerDelegate) field(screen, "audioPlayer");
        waitUntil(player::isPlaying);
        assertTrue(player.getSource().endsWith("/record/l1"));
        // its clip, from its begin
        assertEquals(2, ((ClickRead.ReadSegment) field(screen, "currentClip")).order);
        assertTrue(player.getCurrentPosition() >= box.getFloatValue("begin") * 1000);
    }

    /** With the recite setting on, a tapped sentence to recite opens alone in the recite screen, shown when its picture is tapped. */
    @Test
    public void aSentenceToReciteOpensTheReciteScreen() throws Exception {
        JSONObject box = store.find("listenResources", "id", "l1").getJSONObject("rect").getJSONArray("rectInfo").getJSONObject(1);
        box.put("isRecite", "1");
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        CommonUtils.saveBoolean(app, "show_recite", true);
        ClickReadActivity screen = start(ClickReadActivity.class, ClickReadActivity.createIntent(app, book(), "l1", "Unit 1 Hello!", dir, false));
        ClickReadView page = screen.findViewById(R.id.book_click_read);
        waitUntil(() -> page.getWidth() > 0);
        BitmapFactory.Options image = new BitmapFactory.Options();
        image.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dir + "/bookimgs/p1", image);
        tap(page, (box.getFloatValue("left") + box.getFloatValue("width") / 2) * page.getWidth() / image.outWidth,
                (box.getFloatValue("top") + box.getFloatValue("height") / 2) * page.getHeight() / image.outHeight);
        ClickReadReciteActivity recite = start(ClickReadReciteActivity.class, started(screen, ClickReadReciteActivity.class));
        ImageView picture = recite.findViewById(R.id.img);
        assertNull(picture.getDrawable());
        click(recite.getWindow().getDecorView(), R.id.img);
        Bitmap segment = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(box.getIntValue("width") + "x" + box.getIntValue("height"), segment.getWidth() + "x" + segment.getHeight());
        View root = recite.getWindow().getDecorView();
        click(root, R.id.record_btn);
        click(root, R.id.record_btn);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "yyb/audiorecordtemp.3gp").length() > 0);
        click(root, R.id.play_btn);
        assertEquals(recite.getString(R.string.playing), text(root, R.id.tvStatus));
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

    /** A page whose picture is missing shows the page's tip; the screen stays open. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageWithoutItsPictureShowsItsTip() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        assertTrue(new File(dir, "bookimgs/p1").delete());
        ClickReadActivity screen = start(ClickReadActivity.class, ClickReadActivity.createIntent(app, book(), "l1", "Unit 1 Hello!", dir, false));
        assertEquals("1/2", text(screen.getWindow().getDecorView(), R.id.page_number_view));
        assertTrue(screen.findViewById(R.id.book_click_tip).isShown());
    }

    /** A layout naming its sound without ".mp3" asks for a download again and closes the screen. */
    @Test
    public void aLayoutNamingItsSoundWithoutSuffixAsksForADownloadAgain() throws Exception {
        String dir = unpack("l1", DownLoadFileDefine.eDownLoadFileName.eDownLoadTuShuDianDu);
        editLayout(dir, "\"l1.mp3\"", "\"l1\"");
        ClickReadActivity screen = start(ClickReadActivity.class, ClickReadActivity.createIntent(app, book(), "l1", "Unit 1 Hello!", dir, false));
        assertEquals("配置文件有误，请重新下载！", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
