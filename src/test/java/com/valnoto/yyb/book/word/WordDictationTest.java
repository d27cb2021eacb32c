package com.valnoto.yyb.book.word;

import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WordDictationTest extends PracticeTestBase {

    /** The units list as BookFragment opens it for module 23. */
    private WordDictationListActivity units() {
        return start(WordDictationListActivity.class,
                WordDictationListActivity.newIntent(app, BOOK_ID, "单词听写", "23", book(), false));
    }

    private ListView list(WordDictationListActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** E1: the units, a unit's words, and a word's audio downloaded from the server and played. */
    @Test
    public void unitWordsAndAudio() {
        signIn("1");
        bindDownloadService();
        WordDictationListActivity screen = units();
        ListView list = list(screen);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        WordDictationShowActivity show = start(WordDictationShowActivity.class, started(screen, WordDictationShowActivity.class));
        ListView words = (ListView) show.findViewById(R.id.listView);
        waitUntil(() -> words.getAdapter() != null);
        assertEquals(2, words.getAdapter().getCount());
        words.performItemClick(null, 1, 1);
        WordDictationShowAdapter adapter = (WordDictationShowAdapter) words.getAdapter();
        waitUntil(() -> adapter.getWordItem(1).isPlaying());
        WordDictationItem pen = adapter.getWordItem(1);
        assertTrue(new File(pen.getSaveFilePath()).length() > 0);
        assertEquals("pen", pen.getName());
    }

    /** Units past the first two need the book bought: a tap opens the payment screen. */
    @Test
    public void lockedUnitOpensPayment() {
        signIn("1");
        WordDictationListActivity screen = units();
        list(screen).performItemClick(null, 2, 2);
        started(screen, PayActivity.class);
    }
}
