package com.valnoto.yyb.dubbing;

import android.content.DialogInterface;
import android.content.Intent;

import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.main.DubbingListActivity;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.expand.MediaShopTest;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * G5: the picture books from the expand tab, an unbought one going to payment and a free one
 * downloaded and opened (a class of its own: FileDownloader keeps static state that a second
 * downloading test would share).
 */
public class DubbingListTest extends MediaShopTest {

    @Test
    public void anUnboughtBookGoesToPaymentAndAFreeOneIsDownloaded() {
        DubbingListActivity activity = openExpandEntry("绘本配音", DubbingListActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> count(list) == 2);

        click(row(list, 1));
        Intent pay = started(activity);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("hb2", pay.getStringExtra("id"));
        assertEquals(1, pay.getIntExtra("payType", -1));

        click(row(list, 0));
        // Not on Wi-Fi: the user agrees to download anyway.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The zip is downloaded and unpacked, and the book opens for dubbing.
        Intent[] dubbing = new Intent[1];
        waitUntil(() -> (dubbing[0] = started(activity)) != null);
        assertEquals(DubbingdActivity.class.getName(), dubbing[0].getComponent().getClassName());
        KanTuPeiYinListItem free = ((com.valnoto.yyb.dubbing.main.model.DubbingListAdapter) list.getAdapter()).getItem(0);
        assertTrue(new java.io.File(free.getSaveFilePath()).isDirectory());
    }
}
