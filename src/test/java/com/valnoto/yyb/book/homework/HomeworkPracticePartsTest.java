package com.valnoto.yyb.book.homework;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.book.speechevaluation.ManMachineDialogueActivity;
import com.valnoto.yyb.book.speechevaluation.ManMachineDialogueResultActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechActivity;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.word.WordDictationTestActivity;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F7: the student does a practice part of the homework in its screen and submits it. */
public class HomeworkPracticePartsTest extends PracticeTestBase {

    /**
     * 23: the unit's words are dictated to the last and submitted; 20: the sentences are read to the
     * last and submitted, or, with only a challenge set, the unit's dialogue is loaded for the
     * challenge, spoken in both roles, and its result screen submits it.
     */
    @Test
    public void practiceParts() {
        bindDownloadService();
        Intent open = doPart("{detailId:'h1_0',moduleId:'23',resourceId:'wu1',listenTimes:'1'}");
        WordDictationTestActivity words = start(WordDictationTestActivity.class, open);
        // switched by hand, the last word's page shows the submit bar in place of the footer
        View root = words.getWindow().getDecorView();
        click(root, R.id.menu_play_type);
        waitUntil(() -> dialog() != null);
        assertTrue(clickText(dialogView(), "手工切换"));
        click(root, R.id.next_button);
        assertTrue(root.findViewById(R.id.ll_do_homework).isShown());
        click(words.getWindow().getDecorView(), R.id.btn_save_homework);
        confirm();
        submitted(words);

        open = doPart("{detailId:'h1_0',moduleId:'20',resourceId:'ou1',voicetestTimes:'1',challengeTimes:'0'}");
        SpeechActivity speech = start(SpeechActivity.class, open);
        // the last sentence, tapped, shows the do-again and submit bar
        RecyclerView rows = list(speech, R.id.recyclerview);
        waitUntil(() -> rows.getAdapter() != null);
        click(row(rows, rows.getAdapter().getItemCount() - 1), R.id.speech_item_box);
        assertTrue(speech.findViewById(R.id.ll_do_homework).isShown());
        click(speech.getWindow().getDecorView(), R.id.btn_submit);
        confirm();
        submitted(speech);

        open = doPart("{detailId:'h1_0',moduleId:'20',resourceId:'ou1',voicetestTimes:'0',challengeTimes:'1'}");
        ArrayList<SpeechEvaluationDetailItem> sentences = open.getParcelableArrayListExtra("list");
        assertEquals(ManMachineDialogueActivity.class.getName() + " 2", open.getComponent().getClassName() + " " + sentences.size());
        // both roles of the dialogue are spoken; its result screen submits the challenge
        speak(1500);
        ManMachineDialogueActivity dialogue = start(ManMachineDialogueActivity.class, open);
        waitUntil(() -> shadowOf(dialogue).peekNextStartedActivity() != null);
        ManMachineDialogueResultActivity result = next(dialogue, ManMachineDialogueResultActivity.class);
        click(result.getWindow().getDecorView(), R.id.btn_save_homework);
        confirm();
        submitted(result);
    }
}
