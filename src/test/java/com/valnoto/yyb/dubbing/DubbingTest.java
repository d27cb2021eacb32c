package com.valnoto.yyb.dubbing;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.dubbing.DubbingdActivity;
import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.main.DubbingListActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinPictureItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;
import com.valnoto.yyb.expand.MediaShopTest;
import com.valnoto.yyb.framework.widget.MyRecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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


    @Test
    public void aDubbingIsUploadedPageByPageAndSubmitted() throws IOException {
        Intent intent = DubbingDetailsActivity.newIntent(app, false, false, book(), pictures(), null);
        DubbingDetailsActivity activity = start(DubbingDetailsActivity.class, intent);
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);

        for (KanTuPeiYinPictureItem picture : pictures()) {
            File recording = new File(activity.cacheDir + picture.getPictureId());
            try (FileOutputStream out = new FileOutputStream(recording)) {
                out.write(new byte[]{'I', 'D', '3', 0});
            }
            activity.presenter.uploadAudio(picture.getSort() - 1, picture.getPictureId(), recording);
        }
        waitUntil(() -> store.list("dubbingWorks").size() == 2
                && store.list("dubbingWorks").getJSONObject(1).getJSONArray("audios").size() == 2);

        click(activity.findViewById(R.id.dubbing_submit));
        waitUntil(() -> "提交成功~".equals(toast()));
        assertTrue(store.list("dubbingWorks").getJSONObject(1).getBooleanValue("submitted"));
    }

    @Test
    public void anotherUsersDubbingIsHeardAndLikedOnce() {
        Intent intent = DubbingDetailsActivity.newIntent(app, true, false, book(), pictures(), teacher());
        DubbingDetailsActivity activity = start(DubbingDetailsActivity.class, intent);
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
