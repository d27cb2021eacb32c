package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.listenExercise.ListenExerciseListActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechListActivity;
import com.valnoto.yyb.book.word.WordDictationListActivity;
import com.valnoto.yyb.book.word.WordDictationShowActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3: each module's picker and save screen, adding its part to the homework being composed. */
public class HomeworkPickerTest extends HomeworkTestBase {

    private HomeworkActivity compose;

    /** From the program's start, the shelf's 布置作业. */
    private void startCompose() {
        signIn("2");
        compose = openModule("布置作业", HomeworkActivity.class);
    }

    /** Taps the module in the compose screen's grid and starts the screen it opens. */
    private <A extends Activity> A pickModule(String moduleId, Class<A> type) {
        RecyclerView grid = list(compose, R.id.homework_module);
        BaseRecyclerAdapter<?> modules = (BaseRecyclerAdapter<?>) grid.getAdapter();
        for (int i = 0; i < modules.getItemCount(); i++) {
            if (moduleId.equals(((BookModelItem) modules.getItem(i)).getId())) {
                row(grid, i).performClick();
            }
        }
        return next(compose, type);
    }

    private RecyclerView loaded(Activity screen, int id, int rows) {
        RecyclerView list = list(screen, id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** Ticks the rows of a picker, confirms, and starts the screen it opens (if any). */
    private Intent pick(Activity picker, int rows, int... ticked) {
        RecyclerView list = loaded(picker, R.id.recyclerview, rows);
        for (int position : ticked) {
            row(list, position).performClick();
        }
        click(picker.getWindow().getDecorView(), R.id.btn_choose);
        return shadowOf(picker).getNextStartedActivity();
    }

    /** The compose list's rows, once it shows this many. */
    private RecyclerView composed(int rows) {
        return loaded(compose, R.id.homework_details, rows);
    }

    /** Modules 8 and 32 pick chapters of a text, 13 and 25 resources of a unit. */
    @Test
    public void textbookPickers() {
        startCompose();
        GameHomeworkListActivity texts = pickModule("8", GameHomeworkListActivity.class);
        row(loaded(texts, R.id.recyclerview, 3), 0).performClick();
        GameHomeworkDetailActivity chapters = next(texts, GameHomeworkDetailActivity.class);
        click(start(ClickReadHomeworkSaveActivity.class, pick(chapters, 2, 0, 1)).getWindow().getDecorView(), R.id.hw_cr_save);
        composed(2);
        assertTrue(texts.isFinishing() && chapters.isFinishing());

        texts = pickModule("32", GameHomeworkListActivity.class);
        row(loaded(texts, R.id.recyclerview, 3), 1).performClick();
        pick(next(texts, GameHomeworkDetailActivity.class), 1, 0);
        composed(4);
        for (String module : new String[]{"13", "25"}) {
            GameHomeworkListActivity units = pickModule(module, GameHomeworkListActivity.class);
            row(loaded(units, R.id.recyclerview, 1), 0).performClick();
            pick(next(units, GameHomeworkDetailActivity.class), 1, 0);
        }
        assertEquals("[课本点读：已选2页，听1遍, 听课文：共1题, 配套影音：Let's talk, 趣味练习：Game 1]", parts(composed(8)));
        publish();
        JSONArray details = store.list("homeworks").getJSONObject(1).getJSONArray("details");
        assertEquals("[8 l1 Part A,Part B null, 32 l2 null Part A, 13 u1 Let's talk v1, 25 u1 Game 1 g1]", describe(details));
    }

    /** Of two games of one unit, the one long-pressed is the one deleted. */
    @Test
    public void deleteSecondGameOfUnit() {
        JSONArray games = store.find("unitResources", "moduleId", "25").getJSONArray("resourceList");
        com.alibaba.fastjson.JSONObject game2 = games.getJSONObject(0).clone();
        game2.put("id", "g2");
        game2.put("name", "Game 2");
        games.add(game2);
        startCompose();
        GameHomeworkListActivity units = pickModule("25", GameHomeworkListActivity.class);
        row(loaded(units, R.id.recyclerview, 1), 0).performClick();
        pick(next(units, GameHomeworkDetailActivity.class), 2, 0, 1);
        row(composed(3), 2).performLongClick();
        assertTrue(clickText(dialogView(), "删除"));
        assertEquals("趣味练习：Game 1", text(row(composed(2), 1), R.id.homework_title));
    }

    /** Module 20 picks a speech unit's parts, 26 question kinds of an exercise, 23 a word unit. */
    @Test
    public void practicePickers() {
        startCompose();
        SpeechListActivity units = pickModule("20", SpeechListActivity.class);
        ExpandableListView groups = (ExpandableListView) units.findViewById(R.id.expandlistview);
        waitUntil(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() > 0);
        groups.expandGroup(0);
        groups.performItemClick(null, 1, 0);
        SpeechActivity speech = next(units, SpeechActivity.class);
        View root = speech.getWindow().getDecorView();
        click(root, R.id.homework_evaluating);
        click(root, R.id.homework_challenge);
        click(root, R.id.speech_btn_confirm);
        SpeechHomeworkSaveActivity save = next(speech, SpeechHomeworkSaveActivity.class);
        click(save.getWindow().getDecorView(), R.id.hw_cr_save);
        composed(2);
        assertTrue(units.isFinishing() && speech.isFinishing());

        ListenExerciseListActivity exercises = pickModule("26", ListenExerciseListActivity.class);
        tapRow(exercises);
        pick(next(exercises, ListenExerciseHomeworkActivity.class), 1, 0);
        composed(4);
        assertTrue(exercises.isFinishing());

        WordDictationListActivity words = pickModule("23", WordDictationListActivity.class);
        tapRow(words);
        WordDictationShowActivity show = next(words, WordDictationShowActivity.class);
        waitUntil(() -> ((android.widget.ListView) show.findViewById(R.id.listView)).getAdapter() != null);
        click(show.getWindow().getDecorView(), R.id.checkbox);
        click(show.getWindow().getDecorView(), R.id.btn_choose);
        click(next(show, WordDictationHomeworkSaveActivity.class).getWindow().getDecorView(), R.id.hw_cr_save);
        assertEquals("[语音评测：评测作业，需评测1次, 听力训练：1大题，2小题, 单词听写：2个单词，听写1遍]", parts(composed(6)));
        publish();
        JSONArray details = store.list("homeworks").getJSONObject(1).getJSONArray("details");
        assertEquals("[20 ou1 null null, 26 ex1 null q1,q2, 23 wu1 null null]", describe(details));

        row(composed(6), 3).performLongClick();
        assertTrue(clickText(dialogView(), "删除"));
        assertEquals("[语音评测：评测作业，需评测1次, 单词听写：2个单词，听写1遍]", parts(composed(4)));
    }

    /** Taps the first row of a list screen's ListView once it shows its rows. */
    private void tapRow(Activity screen) {
        AbsListView list = (AbsListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
    }

    private void publish() {
        click(compose.getWindow().getDecorView(), R.id.homework_create_btn);
        HomeworkLayoutActivity publish = next(compose, HomeworkLayoutActivity.class);
        row(loaded(publish, R.id.homework_recyclerview, 1), 0).performClick();
        click(publish.getWindow().getDecorView(), R.id.homework_create_btn);
        click(dialogView(), R.id.btn_sure);
        waitForToast("发布成功");
    }

    /** The text of each part in the compose list (each under its unit's title row). */
    private static String parts(RecyclerView list) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount(); i += 2) {
            texts.add(text(row(list, i), R.id.homework_title));
        }
        return texts.toString();
    }

    private static String describe(JSONArray details) {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < details.size(); i++) {
            text.append(i == 0 ? "" : ", ").append(details.getJSONObject(i).getString("moduleId")).append(' ')
                    .append(details.getJSONObject(i).getString("resourceId")).append(' ')
                    .append(details.getJSONObject(i).getString("chapterPage")).append(' ')
                    .append(details.getJSONObject(i).getString("chapterNo"));
        }
        return text.append(']').toString();
    }
}
