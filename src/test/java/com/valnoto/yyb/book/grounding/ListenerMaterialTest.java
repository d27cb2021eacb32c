package com.valnoto.yyb.book.grounding;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.adapter.DownloadListAdapter;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.book.homework.HomeworkTestBase;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenerMaterialTest extends HomeworkTestBase {

    private ListView units(ListenerMaterialActivity screen) {
        ListView list = (ListView) screen.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** F2: from the shelf's 基础训练, a free unit's MP3s download from the server, then play page by page. */
    @Test
    public void downloadUnitAndOpenMaterial() {
        signIn("1");
        bindDownloadService();
        GroundingActivity hub = openModule("基础训练", GroundingActivity.class);
        click(hub.getWindow().getDecorView(), R.id.rl_material);
        ListenerMaterialActivity screen = next(hub, ListenerMaterialActivity.class);
        ListView list = units(screen);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        if (dialog() != null) {
            clickText(dialogView(), "继续下载");
        }
        DownloadListAdapter adapter = (DownloadListAdapter) list.getAdapter();
        waitUntil(() -> adapter.getBean(0).getDownLoadStatus() == -3);
        UnitListBean unit = adapter.getBean(0);
        for (UnitListBean.QuestionListBean question : unit.getQuestionList()) {
            assertEquals(8340, new File(question.getSaveFilePath()).length());
        }
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent intent = started(screen, ListenerMaterialDetailsActivity.class);

        // Robolectric's media player plays any source given a length: 3 s here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListenerMaterialDetailsActivity details = start(ListenerMaterialDetailsActivity.class, intent);
        View root = details.getWindow().getDecorView();
        assertEquals("1/2", text(root, R.id.tv_pager_number));
        click(root, R.id.btn_next);
        assertEquals("2/2", text(root, R.id.tv_pager_number));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.btn_next).getVisibility());
    }

    /** Units past the first two need the training bought: a tap opens the payment screen. */
    @Test
    public void lockedUnitOpensPayment() {
        signIn("1");
        ListenerMaterialActivity screen = start(ListenerMaterialActivity.class, ListenerMaterialActivity.newIntent(app, book()));
        units(screen).performItemClick(null, 2, 0);
        Intent pay = started(screen, PayActivity.class);
        assertTrue(pay.getExtras().toString().contains("基础训练"));
    }
}
