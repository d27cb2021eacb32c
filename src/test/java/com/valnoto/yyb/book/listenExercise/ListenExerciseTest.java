package com.valnoto.yyb.book.listenExercise;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenExerciseTest extends PracticeTestBase {

    /** The questions of an exercise, opened from the list of the shelf's 听力训练 (module 26). */
    private ListenExerciseShowActivity questions(int exercise) {
        ListenExerciseListActivity screen = openModule("听力训练", ListenExerciseListActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, exercise, exercise);
        ListenExerciseShowActivity show = next(screen, ListenExerciseShowActivity.class);
        ViewPager pager = (ViewPager) show.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return show;
    }

    private static View page(ListenExerciseShowActivity show, int page) {
        return show.getSupportFragmentManager().getFragments().get(page).getView();
    }

    /** Taps the option at this position on a question page. */
    private static void choose(ListenExerciseShowActivity show, int page, int option) {
        View root = page(show, page);
        GridView grid = (GridView) root.findViewById(R.id.lv_option);
        grid.performItemClick(grid.getChildAt(option), option, 0);
    }

    /** An exercise whose question list is empty says so instead of opening its answer sheet. */
    @Test
    public void exerciseWithoutQuestions() {
        store.find("exercises", "id", "ex1").put("questions", new com.alibaba.fastjson.JSONArray());
        signIn("1");
        questions(0);
        waitForToast("未找到题目");
    }

    /**
     * A text question and a true-or-false question answered, the answer sheet, and the result:
     * one of two right.
     */
    @Test
    public void answerQuestionsAndScore() {
        signIn("1");
        bindDownloadService();
        ListenExerciseShowActivity show = questions(0);
        View root = show.getWindow().getDecorView();
        assertEquals("1/2", text(root, R.id.progress));
        // the question's recording plays from the button over its title
        android.widget.ImageView play = page(show, 0).findViewById(R.id.fiv_title_play);
        tap(play);
        waitUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_pause);
        choose(show, 0, 0);
        click(root, R.id.btn_next);
        assertEquals("答题卡", text(root, R.id.btn_next));
        choose(show, 1, 1);
        click(root, R.id.btn_next);
        View sheet = page(show, 2);
        assertTrue(((CheckedTextView) ((android.view.ViewGroup) sheet.findViewById(R.id.fl_items)).getChildAt(1)).isChecked());
        click(sheet, R.id.btn_submit);
        ListenExerciseResultActivity result = next(show, ListenExerciseResultActivity.class);
        View scores = result.getWindow().getDecorView();
        assertEquals("正确率：50%", text(scores, R.id.tv_right_rate));
        assertEquals("1", text(scores, R.id.tv_right_count));
        assertEquals("/2道", text(scores, R.id.tv_total_count));
    }

    /**
     * A picture question answered right and a fill-in question with its words in the wrong
     * blanks: half right; the wrong one, reopened from the result, shows the right answer.
     */
    @Test
    public void pictureAndFillInScoring() {
        signIn("1");
        bindDownloadService();
        ListenExerciseShowActivity show = questions(1);
        View root = show.getWindow().getDecorView();
        choose(show, 0, 1);
        click(root, R.id.btn_next);
        ViewGroup title = (ViewGroup) page(show, 1).findViewById(R.id.fl_title);
        List<EditText> blanks = new ArrayList<>();
        for (int i = 0; i < title.getChildCount(); i++) {
            if (title.getChildAt(i) instanceof EditText) {
                blanks.add((EditText) title.getChildAt(i));
            }
        }
        assertEquals(2, blanks.size());
        blanks.get(0).requestFocus();
        assertTrue(clickText(page(show, 1).findViewById(R.id.fl_option_button), "book"));
        blanks.get(1).requestFocus();
        assertTrue(clickText(page(show, 1).findViewById(R.id.fl_option_button), "pen"));
        assertEquals("book", blanks.get(0).getText().toString());
        click(root, R.id.btn_next);
        click(page(show, 2), R.id.btn_submit);
        ListenExerciseResultActivity result = next(show, ListenExerciseResultActivity.class);
        assertEquals("正确率：50%", text(result.getWindow().getDecorView(), R.id.tv_right_rate));
        ViewGroup items = (ViewGroup) result.findViewById(R.id.fl_items);
        assertTrue(((CheckedTextView) items.getChildAt(0)).isChecked());
        assertFalse(((CheckedTextView) items.getChildAt(1)).isChecked());

        items.getChildAt(1).performClick();
        ListenExerciseShowActivity review = next(result, ListenExerciseShowActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(text(page(review, 1), R.id.tv_result).startsWith("正确答案是pen、book，"));
    }

    /**
     * Letters given to meanings with the answer buttons, and a word typed on the screen's keyboard, a
     * letter a blank: all right.
     */
    @Test
    public void lettersAndTypedWordScoring() {
        signIn("1");
        bindDownloadService();
        ListenExerciseShowActivity show = questions(2);
        View root = show.getWindow().getDecorView();
        choose(show, 0, 0);
        assertTrue(clickText(page(show, 0).findViewById(R.id.fl_option_button), "B"));
        assertTrue(clickText(page(show, 0).findViewById(R.id.fl_option_button), "A"));
        click(root, R.id.btn_next);
        ViewGroup title = (ViewGroup) page(show, 1).findViewById(R.id.fl_title);
        List<EditText> blanks = new ArrayList<>();
        for (int i = 0; i < title.getChildCount(); i++) {
            if (title.getChildAt(i) instanceof EditText) {
                blanks.add((EditText) title.getChildAt(i));
            }
        }
        assertEquals(3, blanks.size());
        // the first blank tapped, then r, e, d on the screen's keyboard: a letter a blank
        tap(blanks.get(0), 1, 1);
        KeyboardView keyboard = (KeyboardView) page(show, 1).findViewById(R.id.keyboard_view);
        for (char letter : "red".toCharArray()) {
            for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
                if (key.codes[0] == letter) {
                    tap(keyboard, keyboard.getPaddingLeft() + key.x + key.width / 2f, keyboard.getPaddingTop() + key.y + key.height / 2f);
                }
            }
        }
        assertEquals("red", blanks.get(0).getText() + "" + blanks.get(1).getText() + blanks.get(2).getText());
        click(root, R.id.btn_next);
        click(page(show, 2), R.id.btn_submit);
        ListenExerciseResultActivity result = next(show, ListenExerciseResultActivity.class);
        assertEquals("正确率：100%", text(result.getWindow().getDecorView(), R.id.tv_right_rate));
    }
}
