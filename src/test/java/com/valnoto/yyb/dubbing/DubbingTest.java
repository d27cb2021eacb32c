package com.valnoto.yyb.dubbing;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.main.DubbingListActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPictureItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.expand.MediaShopTest;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.framework.utils.ZipUtils;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G6-G7: dubbing a picture book, the contest ranking, comments and sign-up (G5 is DubbingListTest).
 * The sign-up starts from the program's start (expand tab, 绘本配音, its menu); the book's screens
 * come after its download (DubbingListTest) and are started directly.
 */
public class DubbingTest extends MediaShopTest {

    private KanTuPeiYinListItem book() {
        return JSON.parseObject(store.find("dubbingBooks", "id", "hb1").toJSONString(), KanTuPeiYinListItem.class);
    }

    private List<KanTuPeiYinPictureItem> pictures() {
        return new ArrayList<>(JSON.parseArray(store.find("dubbingBooks", "id", "hb1").getString("pictures"), KanTuPeiYinPictureItem.class));
    }

    private KanTuPeiYinUserItem teacher() {
        KanTuPeiYinUserItem item = new KanTuPeiYinUserItem();
        item.setUserId("2");
        item.setUserName("王老师");
        return item;
    }

    private boolean likedByMe() {
        return store.list("dubbingWorks").getJSONObject(0).getJSONArray("likes").contains("1");
    }


    /** The user's work on the server: its uploaded audios, once the first is there. */
    private JSONArray myAudios() {
        return store.list("dubbingWorks").size() < 2 ? new JSONArray() : store.list("dubbingWorks").getJSONObject(1).getJSONArray("audios");
    }

    /**
     * Each page is recorded with the screen's button (the microphone gives a tone at its own pace)
     * until the recording stops at the page's read time; the whole MP3 that the recorder wrote is
     * uploaded, then the dubbing is submitted.
     */
    @Test
    public void aDubbingIsUploadedPageByPageAndSubmitted() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
                }
                try {
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        try {
            Intent intent = DubbingDetailsActivity.newIntent(app, false, false, book(), pictures(), null);
            DubbingDetailsActivity activity = start(DubbingDetailsActivity.class, intent);
            ViewPager pager = activity.findViewById(R.id.viewPager);
            waitUntil(() -> pager.getAdapter() != null);

            List<KanTuPeiYinPictureItem> pictures = pictures();
            for (int page = 0; page < pictures.size(); page++) {
                pager.setCurrentItem(page); // swiped to
                click(activity.findViewById(R.id.dubbing_edit_recorder_image));
                int uploaded = page + 1;
                waitUntil(() -> myAudios().size() == uploaded);
                File recording = new File(activity.cacheDir + pictures.get(page).getPictureId());
                assertTrue(recording.length() > 0);
                assertEquals(recording.length(), myAudios().getJSONObject(page).getLongValue("size"));
            }

            click(activity.findViewById(R.id.dubbing_submit));
            // a toast of the points earned may come after it
            waitUntil(() -> ShadowToast.showedToast("提交成功~"));
            assertTrue(store.list("dubbingWorks").getJSONObject(1).getBooleanValue("submitted"));
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * Tapped in the ranking, another user's work opens in read mode, on a phone's screen where the
     * pager builds the page beside the current one too; both pages show their pictures from the
     * downloaded book. The work is liked once.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anotherUsersDubbingIsHeardAndLikedOnce() throws IOException {
        // the book as its download leaves it (DubbingListTest)
        String bookDir = DownLoadFileDefine.buildFilePath("", DownLoadFileDefine.eDownLoadFileName.eDownLoadFileKanTuPeiYin, "hb1");
        ZipUtils.unzip(new File(StubServer.dir(), "files/dubbing/hb1.zip").getPath(), bookDir);
        FileUtils.processFilesWithSuffix(bookDir, ".jpg");
        DubbingdActivity ranking = start(DubbingdActivity.class, DubbingdActivity.createIntent(app, book()));
        MyRecyclerView list = ranking.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 3);
        click(row(list, 2));
        waitUntil(() -> shadowOf(ranking).peekNextStartedActivity() != null);
        Intent read = started(ranking);
        assertTrue(read.getBooleanExtra("isRead", false));
        DubbingDetailsActivity activity = start(DubbingDetailsActivity.class, read);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitUntil(() -> pager.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) pager.getChildAt(i).findViewById(R.id.dubbing_picture)).getDrawable());
        }

        click(activity.findViewById(R.id.dubbing_praise));
        waitUntil(this::likedByMe);
        // Liked: the button sends nothing more.
        click(activity.findViewById(R.id.dubbing_praise));
        assertEquals(1, store.list("dubbingWorks").getJSONObject(0).getJSONArray("likes").size());
    }

    @Test
    public void theRankingListsTheDubbersAndOpensTheBookForDubbing() {
        DubbingdActivity activity = start(DubbingdActivity.class, DubbingdActivity.createIntent(app, book()));
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 3);
        assertEquals("王老师", text(row(list, 2), R.id.dubbing_user_list_name));

        click(row(list, 2).findViewById(R.id.dubbing_user_list_likes));
        waitUntil(this::likedByMe);

        click(activity.findViewById(R.id.dubbing_start));
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = started(activity);
        assertEquals(DubbingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isRead", true));
        assertEquals(2, ((List<?>) next.getSerializableExtra("listPicture")).size());
    }

    @Test
    public void commentsOfADubbingAreListed() {
        DubbingCommentsActivity activity = start(DubbingCommentsActivity.class, DubbingCommentsActivity.newIntent(app, book(), teacher(), 2));
        ListView list = activity.findViewById(R.id.dubbing_comments_list);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(activity.findViewById(R.id.dubbing_comments_add));
        assertEquals("com.valnoto.yyb.book.peiyin.KanTuPeiYinEvaluateAddActivity", started(activity).getComponent().getClassName());
    }

    @Test
    public void signingUpSendsTheFormToAValidEmailOnly() {
        DubbingListActivity activity = openExpandEntry("绘本配音", DubbingListActivity.class);
        shadowOf(activity).clickMenuItem(R.id.menu_item_dubbing_signup);
        DubbingEmailDialog dialog = dialog(activity, DubbingEmailDialog.class);

        ((EditText) dialog.rootView.findViewById(R.id.dubbing_email)).setText("no-address");
        click(dialog.rootView.findViewById(R.id.dubbing_email_send));
        waitUntil(() -> toast() != null);
        assertTrue(store.list("competitionMails").isEmpty());

        ((EditText) dialog.rootView.findViewById(R.id.dubbing_email)).setText("li@mail.example");
        click(dialog.rootView.findViewById(R.id.dubbing_email_send));
        waitUntil(() -> !store.list("competitionMails").isEmpty());
        assertEquals("li@mail.example", store.list("competitionMails").getJSONObject(0).getString("email"));
    }
}
