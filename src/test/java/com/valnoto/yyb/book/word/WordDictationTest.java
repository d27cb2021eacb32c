package com.valnoto.yyb.book.word;

import android.content.Intent;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.framework.utils.audio.PlayerDelegate;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E1 and E2: word dictation units, the words with their audio, and the test with its result. */
public class WordDictationTest extends BookTestBase {

    private WordDictationShowActivity openUnit() {
        WordDictationListActivity units = start(WordDictationListActivity.class,
                WordDictationListActivity.newIntent(app, BOOK_ID, "单词听写", "23", book(), false));
        ListView list = (ListView) units.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(0);
        WordDictationShowActivity words = start(WordDictationShowActivity.class, started(units, WordDictationShowActivity.class));
        ListView wordList = (ListView) words.findViewById(R.id.listView);
        waitUntil(() -> wordList.getAdapter() != null && wordList.getAdapter().getCount() == 2);
        return words;
    }

    @Test
    public void previewsTheWordsOfAUnitWithTheirAudio() {
        WordDictationShowActivity words = openUnit();
        ListView wordList = (ListView) words.findViewById(R.id.listView);
        shadowOf(wordList).performItemClick(0);
        PlayerDelegate player = (PlayerDelegate) field(words, "player");
        waitUntil(() -> player.getSource().endsWith("w1.mp3"));
        assertTrue(player.isPlaying());
        assertEquals(2085, new File(player.getSource()).length());
    }

    @Test
    public void unitsFromTheThirdOnAskForThePurchase() {
        WordDictationListActivity units = start(WordDictationListActivity.class,
                WordDictationListActivity.newIntent(app, BOOK_ID, "单词听写", "23", book(), false));
        ListView list = (ListView) units.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).performItemClick(2);
        started(units, PayActivity.class);
    }

    @Test
    public void takesTheTestToItsResult() {
        WordDictationShowActivity words = openUnit();
        words.findViewById(R.id.start_btn).performClick();
        WordDictationTestActivity test = start(WordDictationTestActivity.class, started(words, WordDictationTestActivity.class));
        test.findViewById(R.id.next_button).performClick();
        waitUntil(() -> test.findViewById(R.id.show_result_button).isShown());
        test.findViewById(R.id.show_result_button).performClick();
        Intent result = started(test, WordDictationTestResultActivity.class);

        WordDictationTestResultActivity screen = start(WordDictationTestResultActivity.class, result);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("1. "));
    }
}
