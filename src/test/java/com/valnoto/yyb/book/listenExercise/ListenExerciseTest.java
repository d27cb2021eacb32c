package com.valnoto.yyb.book.listenExercise;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenExerciseTest extends PracticeTestBase {

    /** The questions of exercise ex1, opened from the list as BookFragment opens it for module 26. */
    private ListenExerciseShowActivity questions() {
        ListenExerciseListActivity screen = start(ListenExerciseListActivity.class,
                ListenExerciseListActivity.createIntent(app, book(), "26", BOOK_ID, "听力练习", false));
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ListenExerciseShowActivity show = start(ListenExerciseShowActivity.class, started(screen, ListenExerciseShowActivity.class));
        ViewPager pager = (ViewPager) show.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return show;
    }

    /** Taps the option at this position on the question page shown. */
    private static void choose(ListenExerciseShowActivity show, int page, int option) {
        View root = show.getSupportFragmentManager().getFragments().get(page).getView();
        GridView grid = (GridView) root.findViewById(R.id.lv_option);
        grid.performItemClick(grid.getChildAt(option), option, 0);
    }

    /**
     * E5: a text question and a true-or-false question answered, the answer sheet, and the result:
     * one of two right.
     */
    @Test
    public void answerQuestionsAndScore() {
        signIn("1");
        bindDownloadService();
        ListenExerciseShowActivity show = questions();
        View root = show.getWindow().getDecorView();
        assertEquals("1/2", text(root, R.id.progress));
        choose(show, 0, 0);
        click(root, R.id.btn_next);
        assertEquals("答题卡", text(root, R.id.btn_next));
        choose(show, 1, 1);
        click(root, R.id.btn_next);
        View sheet = show.getSupportFragmentManager().getFragments().get(2).getView();
        assertTrue(((CheckedTextView) ((android.view.ViewGroup) sheet.findViewById(R.id.fl_items)).getChildAt(1)).isChecked());
        click(sheet, R.id.btn_submit);
        ListenExerciseResultActivity result = start(ListenExerciseResultActivity.class, started(show, ListenExerciseResultActivity.class));
        View scores = result.getWindow().getDecorView();
        assertEquals("正确率：50%", text(scores, R.id.tv_right_rate));
        assertEquals("1", text(scores, R.id.tv_right_count));
        assertEquals("/2道", text(scores, R.id.tv_total_count));
    }
}
