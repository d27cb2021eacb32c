package com.valnoto.yyb.book.listenExercise;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job E5: a listening exercise, each question kind answered, the answer sheet and the result. */
public class ListenExerciseTest extends BookTestBase {

    /** Picks the option at index on a question page, as a tap on its row does. */
    private static void choose(Fragment page, int index) {
        GridView options = (GridView) page.getView().findViewById(R.id.lv_option);
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.performItemClick(options.getChildAt(index), index, 0);
    }

    @Test
    public void answersEveryQuestionAndGetsTheResult() {
        ListenExerciseListActivity list = start(ListenExerciseListActivity.class,
                ListenExerciseListActivity.createIntent(app, book(), "26", BOOK_ID, "听力训练", false));
        ListView exercises = (ListView) list.findViewById(R.id.listview);
        waitUntil(() -> exercises.getAdapter() != null && exercises.getAdapter().getCount() == 1);
        shadowOf(exercises).performItemClick(0);
        ListenExerciseShowActivity quiz = start(ListenExerciseShowActivity.class, started(list, ListenExerciseShowActivity.class));
        waitUntil(() -> quiz.getSupportFragmentManager().getFragments().size() >= 2);
        List<Fragment> pages = quiz.getSupportFragmentManager().getFragments();

        choose(pages.get(0), 0);  // "a pen", a text question
        choose(pages.get(1), 0);  // "对", a true-or-false question
        assertEquals(ListenExerciseJudgeItemFragment.class, pages.get(1).getClass());
        ViewPager pager = (ViewPager) quiz.findViewById(R.id.view_pager);
        // swipe on to the answer sheet
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        waitUntil(() -> quiz.getSupportFragmentManager().getFragments().size() == 3);
        quiz.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.btn_submit).performClick();

        ListenExerciseResultActivity result = start(ListenExerciseResultActivity.class, started(quiz, ListenExerciseResultActivity.class));
        assertEquals("正确率：100%", ((TextView) result.findViewById(R.id.tv_right_rate)).getText().toString());
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_right_count)).getText().toString());
    }
}
