package com.valnoto.yyb.book.speechevaluation;

import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job E3: read a sentence aloud and get it scored by the speech evaluator. */
public class SpeechTest extends BookTestBase {

    private SpeechActivity openUnit() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechListActivity units = start(SpeechListActivity.class, SpeechListActivity.newIntent(app, BOOK_ID, book(), false));
        ExpandableListView list = (ExpandableListView) units.findViewById(R.id.expandlistview);
        waitUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        SpeechActivity screen = start(SpeechActivity.class, started(units, SpeechActivity.class));
        RecyclerView sentences = (RecyclerView) screen.findViewById(R.id.recyclerview);
        waitUntil(() -> sentences.getAdapter() != null && sentences.getAdapter().getItemCount() == 2);
        return screen;
    }

    @Test
    public void readsASentenceAndGetsItsScore() {
        SpeechActivity screen = openUnit();
        RecyclerView sentences = (RecyclerView) screen.findViewById(R.id.recyclerview);
        speak(1.5);
        row(sentences, 0).performClick();
        row(sentences, 0).findViewById(R.id.speech_btn_evaluation).performClick();
        SpeechEvaluationAdapter adapter = (SpeechEvaluationAdapter) sentences.getAdapter();
        waitUntil(() -> adapter.getDetailItem(0).getSpokenInfo() != null);
        int score = adapter.getDetailItem(0).getSpokenInfo().getScore();
        assertTrue("score " + score + adapter.getDetailItem(0).getSpokenInfo().getResult().substring(0, 300), score > 0 && score <= 100);
        waitUntil(() -> ((TextView) row(sentences, 0).findViewById(R.id.speech_item_score)).getText().length() > 0);
        assertEquals("" + score, ((TextView) row(sentences, 0).findViewById(R.id.speech_item_score)).getText().toString());
    }

    /** Job E4: the dialogue challenge, the user's lines scored in both roles, then the result. */
    @Test
    public void takesTheDialogueChallengeToItsResult() {
        SpeechActivity screen = openUnit();
        speak(1.5);
        screen.findViewById(R.id.speech_btn_confirm).performClick();
        ManMachineDialogueActivity challenge = start(ManMachineDialogueActivity.class, started(screen, ManMachineDialogueActivity.class));
        waitUntil(() -> shadowOf(challenge).peekNextStartedActivity() != null, 60);
        ManMachineDialogueResultActivity result = start(ManMachineDialogueResultActivity.class, started(challenge, ManMachineDialogueResultActivity.class));
        ListView lines = (ListView) result.findViewById(R.id.speech_result_listview);
        assertEquals(2, lines.getAdapter().getCount());
    }
}
