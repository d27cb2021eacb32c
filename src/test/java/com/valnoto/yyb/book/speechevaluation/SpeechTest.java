package com.valnoto.yyb.book.speechevaluation;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SpeechTest extends PracticeTestBase {

    /** The units list, from the program's start and the shelf's 语音评测 (module 20). */
    private SpeechListActivity units() {
        SpeechListActivity screen = openModule("语音评测", SpeechListActivity.class);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlistview);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        return screen;
    }

    /** The sentences of unit ou1, opened from the units list. */
    private SpeechActivity sentences() {
        return sentences(0, 1);
    }

    /** The sentences of the unit at a list position once its group is expanded. */
    private SpeechActivity sentences(int group, int position) {
        SpeechListActivity screen = units();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlistview);
        list.expandGroup(group);
        list.performItemClick(null, position, 0);
        SpeechActivity speech = next(screen, SpeechActivity.class);
        RecyclerView rows = list(speech, R.id.recyclerview);
        waitUntil(() -> rows.getAdapter() != null);
        return speech;
    }

    /**
     * A sentence heard, read aloud and scored: its words coloured by their scores, the score
     * shown, and kept for the next visit.
     */
    @Test
    public void readSentenceAndScore() {
        signIn("1");
        bindDownloadService();
        speak(1500);
        SpeechActivity speech = sentences();
        RecyclerView rows = list(speech, R.id.recyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        click(row(rows, 0), R.id.speech_item_box);
        SpeechEvaluationAdapter adapter = (SpeechEvaluationAdapter) rows.getAdapter();
        waitUntil(() -> adapter.getDetailItem(0).isPlayAudio());
        click(row(rows, 0), R.id.speech_btn_evaluation);
        waitUntil(() -> !text(row(rows, 0), R.id.speech_item_score).isEmpty());
        int score = Integer.parseInt(text(row(rows, 0), R.id.speech_item_score));
        assertTrue("score " + score, score > 60 && score <= 100);
        Spanned content = (Spanned) adapter.getDetailItem(0).getContextSpannable();
        assertEquals(4, content.getSpans(0, content.length(), ForegroundColorSpan.class).length);
        click(row(rows, 0), R.id.speech_item_score);
        shadowOf(Looper.getMainLooper()).idle();
        String details = text(dialogView(), R.id.tv_result_msg);
        assertTrue(details, details.startsWith("[总体结果]\n评测内容：Hello, I am Sarah.\n总分：" + score));

        SpeechActivity again = start(SpeechActivity.class, speech.getIntent());
        RecyclerView kept = list(again, R.id.recyclerview);
        waitUntil(() -> kept.getAdapter() != null);
        assertEquals("" + score, text(row(kept, 0), R.id.speech_item_score));
        assertEquals("", text(row(kept, 1), R.id.speech_item_score));
    }

    /** E3 in Chinese: a Chinese unit's sentence is scored on the same scale, shown out of 100. */
    @Test
    public void readChineseSentenceAndScore() {
        JSONObject unit = store.list("oralUnits").getJSONObject(1).getJSONArray("subUnit").getJSONObject(0);
        unit.put("language", "1");
        unit.getJSONArray("details").getJSONObject(0).put("text", "你好，我是萨拉。");
        signIn("1");
        bindDownloadService();
        speak(1500);
        RecyclerView rows = list(sentences(1, 2), R.id.recyclerview);
        click(row(rows, 0), R.id.speech_item_box);
        click(row(rows, 0), R.id.speech_btn_evaluation);
        waitUntil(() -> !text(row(rows, 0), R.id.speech_item_score).isEmpty());
        int score = Integer.parseInt(text(row(rows, 0), R.id.speech_item_score));
        assertTrue("score " + score, score > 60 && score <= 100);
    }

    /**
     * The dialogue challenge: the user speaks role B while A's line plays, then the roles
     * swap; the result lists both lines scored, and sharing uploads the recordings first: the server
     * keeps each one and serves it at the path its record lists.
     */
    @Test
    public void dialogueChallengeAndShare() throws Exception {
        signIn("1");
        bindDownloadService();
        speak(1500);
        SpeechActivity speech = sentences();
        click(speech.getWindow().getDecorView(), R.id.speech_btn_confirm);
        ManMachineDialogueActivity dialogue = next(speech, ManMachineDialogueActivity.class);
        waitUntil(() -> shadowOf(dialogue).peekNextStartedActivity() != null);
        assertTrue(dialogue.isFinishing());
        ManMachineDialogueResultActivity result = next(dialogue, ManMachineDialogueResultActivity.class);
        ListView lines = (ListView) result.findViewById(R.id.speech_result_listview);
        assertEquals(2, lines.getAdapter().getCount());
        assertEquals(View.GONE, result.findViewById(R.id.speech_result_tip).getVisibility());

        click(result.getWindow().getDecorView(), R.id.speech_result_share);
        waitUntil(() -> store.list("oralRecords").size() == 1);
        JSONObject record = store.list("oralRecords").getJSONObject(0);
        assertEquals("s1,s2", record.getString("unitDetailIds"));
        assertEquals("1", record.getString("puserId"));
        java.util.List<SpeechEvaluationDetailItem> sent = result.getIntent().getParcelableArrayListExtra("list");
        JSONArray files = record.getJSONArray("files");
        assertEquals(2, files.size());
        for (int i = 0; i < files.size(); i++) {
            byte[] mine = Files.readAllBytes(new File(sent.get(i).getSpokenInfo().getSpeakFilePath()).toPath());
            byte[] kept = new OkHttpClient().newCall(new Request.Builder()
                    .url("http://www.server.example:8088" + files.getString(i)).build()).execute().body().bytes();
            assertTrue(mine.length > 0);
            assertArrayEquals(mine, kept);
        }
    }

    /** Silence gives no score: the evaluator's error is told and the row stays unscored. */
    @Test
    public void silenceIsNotScored() {
        signIn("1");
        bindDownloadService();
        speak(0);
        RecyclerView rows = list(sentences(), R.id.recyclerview);
        click(row(rows, 1), R.id.speech_item_box);
        click(row(rows, 1), R.id.speech_btn_evaluation);
        waitForToast("无语音或音量太小");
        assertEquals("", text(row(rows, 1), R.id.speech_item_score));
    }

    /** In the challenge each failed recording is retried 5 s later; the fourth failure ends it. */
    @Test
    public void challengeEndsAfterFourFailures() {
        signIn("1");
        bindDownloadService();
        speak(0);
        SpeechActivity speech = sentences();
        click(speech.getWindow().getDecorView(), R.id.speech_btn_confirm);
        ManMachineDialogueActivity dialogue = next(speech, ManMachineDialogueActivity.class);
        waitForToast("无语音或音量太小，5秒后重试~");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog end = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出挑战~", shadowOf(end).getMessage().toString());
        end.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogue.isFinishing());
        assertEquals(null, shadowOf(dialogue).peekNextStartedActivity());
    }

    /** Groups past the first two need the book bought: a unit there opens the payment screen. */
    @Test
    public void lockedGroupOpensPayment() {
        signIn("1");
        SpeechListActivity screen = units();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandlistview);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(2);
        list.performItemClick(null, 3, 0);
        started(screen, PayActivity.class);
    }
}
