package com.valnoto.yyb.book.word;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WordDictationTest extends PracticeTestBase {

    /** The units list, from the program's start and the shelf's 单词听写 (module 23). */
    private WordDictationListActivity units() {
        return openModule("单词听写", WordDictationListActivity.class);
    }

    private ListView list(WordDictationListActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The units, a unit's words, and a word's audio downloaded from the server and played. */
    @Test
    public void unitWordsAndAudio() {
        signIn("1");
        bindDownloadService();
        WordDictationListActivity screen = units();
        ListView list = list(screen);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        WordDictationShowActivity show = next(screen, WordDictationShowActivity.class);
        ListView words = (ListView) show.findViewById(R.id.listView);
        waitUntil(() -> words.getAdapter() != null);
        assertEquals(2, words.getAdapter().getCount());
        // practising, the homework controls (选择, 未选择) are not shown
        assertFalse(show.findViewById(R.id.checkbox).isShown() || show.findViewById(R.id.btn_choose).isShown());
        WordDictationShowAdapter adapter = (WordDictationShowAdapter) words.getAdapter();
        // 自动播放 starts at the first word
        click(show.getWindow().getDecorView(), R.id.word_play);
        waitUntil(() -> adapter.getWordItem(0).isPlaying());
        words.performItemClick(null, 1, 1);
        waitUntil(() -> adapter.getWordItem(1).isPlaying());
        WordDictationItem pen = adapter.getWordItem(1);
        assertTrue(new File(pen.getSaveFilePath()).length() > 0);
        assertEquals("pen", pen.getName());
    }

    /** The options sheet as a user picks from it. */
    private void choose(WordDictationTestActivity test, int menu, String option) {
        click(test.getWindow().getDecorView(), menu);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(dialogView(), option));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first unit's words heard (downloaded) first, then its test set to play in order, switched by hand. */
    private WordDictationTestActivity orderedManualTest() {
        signIn("1");
        bindDownloadService();
        WordDictationListActivity screen = units();
        list(screen).performItemClick(null, 0, 0);
        WordDictationShowActivity show = next(screen, WordDictationShowActivity.class);
        ListView preview = (ListView) show.findViewById(R.id.listView);
        waitUntil(() -> preview.getAdapter() != null);
        WordDictationShowAdapter adapter = (WordDictationShowAdapter) preview.getAdapter();
        for (int i = 0; i < 2; i++) {
            int position = i;
            preview.performItemClick(null, position, position);
            waitUntil(() -> adapter.getWordItem(position).isPlaying());
        }
        click(show.getWindow().getDecorView(), R.id.start_btn);
        WordDictationTestActivity test = next(show, WordDictationTestActivity.class);
        choose(test, R.id.menu_play_model, "顺序播放");
        choose(test, R.id.menu_play_type, "手工切换");
        return test;
    }

    /**
     * A unit's words heard (downloaded) first, then the test in order, switched by hand: a word
     * plays on a tap, and the result lists the words as they were played.
     */
    @Test
    public void dictationTestAndResult() {
        WordDictationTestActivity test = orderedManualTest();
        assertEquals(2, CommonUtils.getInt2(app, "word_dictation_test_order", 1));
        View root = test.getWindow().getDecorView();
        assertEquals("2", text(root, R.id.tv_dication_count));
        ViewPager pager = (ViewPager) test.findViewById(R.id.view_pager);
        View page = pager.getChildAt(0);
        assertEquals("你好", text(page, R.id.tv_paraphrase));
        click(page, R.id.image_play);
        waitUntil(() -> "正在播放".equals(text(page, R.id.tv_tips)));
        waitUntil(() -> "等待播放".equals(text(page, R.id.tv_tips)));
        click(root, R.id.next_button);
        assertEquals("2", text(root, R.id.tv_dication_progress));
        assertEquals(View.VISIBLE, root.findViewById(R.id.show_result_button).getVisibility());
        click(root, R.id.show_result_button);
        WordDictationTestResultActivity result = next(test, WordDictationTestResultActivity.class);
        ListView words = (ListView) result.findViewById(R.id.listview);
        assertEquals("1. hello  你好", words.getAdapter().getItem(0));
        assertEquals("2. pen  钢笔", words.getAdapter().getItem(1));
    }

    /** In the test, a tap on the playing word's icon pauses it: the tip reads 暂停播放 and the icon is play again. */
    @Test
    public void pausedWordShowsThePlayIcon() {
        WordDictationTestActivity test = orderedManualTest();
        View page = ((ViewPager) test.findViewById(R.id.view_pager)).getChildAt(0);
        click(page, R.id.image_play);
        waitUntil(() -> "正在播放".equals(text(page, R.id.tv_tips)));
        click(page, R.id.image_play);
        waitUntil(() -> "暂停播放".equals(text(page, R.id.tv_tips)));
        assertEquals(R.drawable.icon_play, shadowOf(page.findViewById(R.id.image_play).getBackground()).getCreatedFromResId());
    }

    /** Units past the first two need the book bought: a tap opens the payment screen. */
    @Test
    public void lockedUnitOpensPayment() {
        signIn("1");
        WordDictationListActivity screen = units();
        list(screen).performItemClick(null, 2, 2);
        started(screen, PayActivity.class);
    }

    /** A book the user has paid for (as the shelf gives it: days left) opens every unit. */
    @Test
    public void paidBookOpensEveryUnit() {
        signIn("1");
        store.find("books", "id", BOOK_ID).put("paidBy", Collections.singletonList("1"));
        BookInfoItem paid = book();
        paid.setHasDay("365");
        WordDictationListActivity screen = start(WordDictationListActivity.class,
                WordDictationListActivity.newIntent(app, BOOK_ID, "单词听写", "23", paid, false));
        list(screen).performItemClick(null, 2, 2);
        started(screen, WordDictationShowActivity.class);
    }
}
