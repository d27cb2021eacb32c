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
import static org.robolectric.Shadows.shadowOf;

/**
 * G5: the picture books, an unbought one going to payment and a free one downloaded and opened (a
 * class of its own: FileDownloader keeps static state that a second downloading test would share).
 */
public class DubbingListTest extends MediaShopTest {

    @Test
    public void anUnboughtBookGoesToPaymentAndAFreeOneIsDownloaded() {
        DubbingListActivity activity = start(DubbingListActivity.class, DubbingListActivity.newIntent(context));
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> count(list) == 2);

        click(row(list, 1));
        Intent pay = started(activity);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("hb2", pay.getStringExtra("id"));
        assertEquals(1, pay.getIntExtra("payType", -1));

        click(row(list, 0));
        // Not on Wi-Fi: the user agrees to download anyway.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The zip is downloaded and unpacked, and the book opens for dubbing.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(DubbingdActivity.class.getName(), started(activity).getComponent().getClassName());
        KanTuPeiYinListItem free = ((com.valnoto.yyb.dubbing.main.model.DubbingListAdapter) list.getAdapter()).getItem(0);
        assertTrue(new java.io.File(free.getSaveFilePath()).isDirectory());
    }
}
