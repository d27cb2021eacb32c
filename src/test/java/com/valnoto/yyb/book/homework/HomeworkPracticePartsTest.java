package com.valnoto.yyb.book.homework;

import android.content.Intent;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.speechevaluation.ManMachineDialogueActivity;
import com.valnoto.yyb.book.speechevaluation.ManMachineDialogueResultActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechActivity;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.word.WordDictationTestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F7: the student does a practice part of the homework in its screen and submits it. */
public class HomeworkPracticePartsTest extends HomeworkTestBase {

    /**
     * 23: the unit's words are dictated to the last and submitted; 20: the sentences are read and
     * submitted, or, with only a challenge set, the unit's dialogue is loaded for the challenge,
     * whose result screen submits it.
     */
    @Test
    public void practiceParts() {
        bindDownloadService();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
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
        click(speech.getWindow().getDecorView(), R.id.btn_submit);
        confirm();
        submitted(speech);

        open = doPart("{detailId:'h1_0',moduleId:'20',resourceId:'ou1',voicetestTimes:'0',challengeTimes:'1'}");
        ArrayList<SpeechEvaluationDetailItem> sentences = open.getParcelableArrayListExtra("list");
        assertEquals(ManMachineDialogueActivity.class.getName() + " 2", open.getComponent().getClassName() + " " + sentences.size());
        // the result screen is started directly: the app reaches it only after a recorded challenge
        SpeechEvaluationListUnitItem unit = (SpeechEvaluationListUnitItem) open.getSerializableExtra("item");
        ManMachineDialogueResultActivity result = start(ManMachineDialogueResultActivity.class,
                ManMachineDialogueResultActivity.createIntent(app, BOOK_ID, unit, sentences, true, 1, 0, "h1", 1));
        click(result.getWindow().getDecorView(), R.id.btn_save_homework);
        confirm();
        submitted(result);
    }
}
