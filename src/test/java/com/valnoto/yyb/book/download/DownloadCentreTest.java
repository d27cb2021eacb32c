package com.valnoto.yyb.book.download;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.book.clickread.ClickReadActivity;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The download centre's flat list of click-read packages, and of picture books (module 27). */
public class DownloadCentreTest extends BookTestBase {

    @Test
    public void downloadsUnpacksAndOpensAPackageAndEmailsIt() {
        DownLoadListActivity screen = tapLesson("课本点读", 0);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        DownLoadAdapter adapter = (DownLoadAdapter) list.getAdapter();
        // not on WiFi: the user agrees to download over the mobile network
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !adapter.getItem(0).getSaveFilePath().isEmpty());
        String dir = adapter.getItem(0).getSaveFilePath();
        assertTrue(new File(dir, "rectInfo.json").exists());
        assertTrue(new File(dir, "bookimgs/p1").exists());
        assertTrue(new File(dir, "record/l1").exists());

        row(list, 0).performClick();
        assertEquals(dir, started(screen, ClickReadActivity.class).getStringExtra("path"));

        row(list, 0).findViewById(R.id.send_email_btn).performClick();
        waitUntil(() -> store.list("emailsSent").size() == 1);
        assertEquals("l1", store.list("emailsSent").getJSONObject(0).getString("resourceId"));

        // the action of a downloaded row deletes the package
        row(list, 0).findViewById(R.id.task_action_btn).performClick();
        assertTrue(adapter.getItem(0).getSaveFilePath().isEmpty());
        assertFalse(new File(dir).exists());
    }

    /** Module 27 (课外阅读) lists the server's picture books; one not free nor bought asks for the purchase. */
    @Test
    public void module27ListsThePictureBooks() {
        DownLoadListActivity screen = openModule("课外阅读", DownLoadListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("The Little Cat", text(row(list, 0), R.id.task_name_tv));
        assertEquals("The Big Dog", text(row(list, 1), R.id.task_name_tv));
        KanTuPeiYinAdapter adapter = (KanTuPeiYinAdapter) list.getAdapter();
        assertFalse(adapter.getItem(0).isNeedBuy());
        assertTrue(adapter.getItem(1).isNeedBuy());
    }

    @Test
    public void rowsFromTheThirdOnAskForThePurchase() {
        DownLoadListActivity screen = tapLesson("听课文", 2);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertTrue(((DownLoadAdapter) list.getAdapter()).getItem(2).isNeedBuy());
        started(screen, PayActivity.class);
    }
}
