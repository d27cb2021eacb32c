package com.valnoto.yyb.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.expand.ExpandFragment;
import com.valnoto.yyb.main.find.FindFragment;
import com.valnoto.yyb.main.find.LookUpWordActivity;
import com.valnoto.yyb.main.sentence.SentenceActivity;
import com.valnoto.yyb.main.sentence.SentenceDateDialog;
import com.valnoto.yyb.main.sentence.SentenceListActivity;
import com.valnoto.yyb.news.NewsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverTest extends MainTestBase {

    private MainActivity mainOnTab(int tab) {
        signIn("1");
        return openTab(tab);
    }

    private static MyRecyclerView list(MainActivity main, Class<? extends Fragment> type) {
        return fragment(main, type).getView().findViewById(R.id.recyclerview);
    }

    /** The find tab lists the news (an article opens) and leads to the word look-up. */
    @Test
    public void findTabListsNewsAndOpensLookUp() {
        MainActivity main = mainOnTab(1);
        MyRecyclerView news = list(main, FindFragment.class);
        waitUntil(() -> news.getAdapter().getItemCount() == store.list("news").size());
        row(news, 0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), article.getComponent().getClassName());

        main.findViewById(R.id.find_look_up).performClick();
        next(main, LookUpWordActivity.class);
    }

    /**
     * A word is looked up in the dictionary: phonetics, meanings and word forms; an unknown word
     * says so; a sentence is translated by Baidu (over https), into Chinese or from it.
     */
    @Test
    public void lookUpWord() {
        signIn("1");
        LookUpWordActivity look = start(LookUpWordActivity.class, LookUpWordActivity.newIntent(app));
        View root = look.getWindow().getDecorView();
        ((android.widget.EditText) look.findViewById(R.id.look_up_input)).setText("Apple");
        click(root, R.id.look_up_search);
        waitUntil(() -> text(root, R.id.look_up_result).length() > 0);
        String result = text(root, R.id.look_up_result);
        assertTrue(result, result.startsWith("apple  英[ˈæpl] 美[ˈæpəl]"));
        assertTrue(result, result.contains("n. 苹果；苹果树"));
        assertTrue(result, result.contains("复数-apples"));

        ((android.widget.EditText) look.findViewById(R.id.look_up_input)).setText("qwzx");
        click(root, R.id.look_up_search);
        waitUntil(() -> "没有找到这个单词".equals(text(root, R.id.look_up_result)));

        ((android.widget.EditText) look.findViewById(R.id.look_up_input)).setText("Good morning!");
        click(root, R.id.look_up_search);
        waitUntil(() -> "早上好！".equals(text(root, R.id.look_up_result)));
        ((android.widget.EditText) look.findViewById(R.id.look_up_input)).setText("你好吗？");
        click(root, R.id.look_up_search);
        waitUntil(() -> "How are you?".equals(text(root, R.id.look_up_result)));

        ((android.widget.EditText) look.findViewById(R.id.look_up_input)).setText(" ");
        click(root, R.id.look_up_search);
        assertEquals("请输入要查的单词或句子", ShadowToast.getTextOfLatestToast());
    }

    /** The expand tab shows the server's module groups; an entry opens its screen by module id. */
    @Test
    public void expandTabRoutesModules() {
        MainActivity main = mainOnTab(2);
        MyRecyclerView groups = list(main, ExpandFragment.class);
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() == 6);
        assertEquals("学习工具", text(row(groups, 0), R.id.group_title));
        assertEquals("查单词", text(row(groups, 1), R.id.expand_tv));
        row(groups, 1).performClick();
        next(main, LookUpWordActivity.class);
        row(groups, 2).performClick();
        next(main, SentenceListActivity.class);
    }

    /** The daily sentences of this month are listed; one opens, its view is counted and its speaker plays its audio. */
    @Test
    public void dailySentences() {
        JSONObject today = store.find("sentences", "id", "s1").clone();
        today.put("id", "s9");
        today.put("content", "Well begun is half done.");
        today.put("publishDate", LocalDate.now().toString());
        store.list("sentences").add(today);
        signIn("1");
        SentenceListActivity list = start(SentenceListActivity.class, SentenceListActivity.createIntent(app));
        MyRecyclerView rows = list.findViewById(R.id.recyclerview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        long thisMonth = store.list("sentences").stream().filter(o -> ((JSONObject) o).getString("publishDate")
                .startsWith(LocalDate.now().toString().substring(0, 8))).count();
        assertEquals(thisMonth, rows.getAdapter().getItemCount());

        View row = null;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            if ("Well begun is half done.".equals(text(row(rows, i), R.id.content))) {
                row = row(rows, i);
            }
        }
        tap(row);
        SentenceActivity sentence = start(SentenceActivity.class, shadowOf(list).getNextStartedActivity());
        waitUntil(() -> store.find("sentences", "id", "s9").getIntValue("scanCount") == 4);

        // Robolectric runs no service: FileDownloader's is made here and handed to its binding
        Intent service = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, service).create().get().onBind(service));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(sentence.getWindow().getDecorView(), R.id.speech_image_speech);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20, 10);
        // not on WiFi: the user agrees to download over the mobile network
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ImageView speaker = sentence.findViewById(R.id.speech_image_speech);
        waitUntil(() -> speaker.getDrawable() != null && shadowOf(speaker.getDrawable()).getCreatedFromResId() == R.drawable.icon_pause3, 20, 10);
        FileDownloader.getImpl().unBindService();
    }

    /** The month picker of the daily sentences is still open after the screen turns; its save closes it without a crash. */
    @Test
    public void sentenceMonthPickerClosesAfterRotation() {
        signIn("1");
        ActivityController<SentenceListActivity> screen = Robolectric.buildActivity(SentenceListActivity.class,
                SentenceListActivity.createIntent(app)).setup();
        click(screen.get().getWindow().getDecorView(), R.id.sentence_date_box);
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        SentenceListActivity list = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        SentenceDateDialog picker = null;
        for (android.app.Fragment f : list.getFragmentManager().getFragments()) {
            if (f instanceof SentenceDateDialog) {
                picker = (SentenceDateDialog) f;
            }
        }
        click(picker.getView(), R.id.date_save);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
    }
}
