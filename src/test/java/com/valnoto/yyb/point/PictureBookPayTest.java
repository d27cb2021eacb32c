package com.valnoto.yyb.point;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.GroundingActivity;
import com.valnoto.yyb.book.grounding.ListenerMaterialActivity;
import com.valnoto.yyb.dubbing.main.DubbingListActivity;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.expand.ExpandFragment;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H6 for a picture book (pay type 1) and training (type 2), each at its own price: the pay screen
 * shows it and the order is for that amount.
 */
public class PictureBookPayTest extends ShopTestBase {

    /** From the program's start: the expand tab's 绘本配音, its unbought book hb2 tapped. */
    private PayActivity fromBookList() {
        MainActivity main = openTab(2);
        RecyclerView groups = fragment(main, ExpandFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 3);
        row(groups, 3).performClick(); // 绘本配音
        DubbingListActivity books = next(main, DubbingListActivity.class);
        RecyclerView list = books.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        row(list, 1).performClick();
        return next(books, PayActivity.class);
    }

    private PayActivity open() {
        return start(PayActivity.class, PayActivity.createIntent(app, 1, "hb2", "The Big Dog", "5.0", "5.0", "/files/dubbing/hb2.png"));
    }

    /** H6: Alipay's answer is unpaid: the book stays unbought and no points are given. */
    @Test
    public void unpaidPictureBookEarnsNothing() {
        signIn("1");
        PayActivity screen = fromBookList();
        assertEquals("购买后可使用全部绘本配音", text(screen.getWindow().getDecorView(), R.id.pay_tip));
        assertEquals("¥5.0", text(screen.getWindow().getDecorView(), R.id.pay_price));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_ali);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5.0, store.list("payOrders").getJSONObject(0).getDoubleValue("totalFee"), 0);
        assertFalse(store.list("payOrders").getJSONObject(0).getBooleanValue("paid"));
        assertFalse(store.find("dubbingBooks", "id", "hb2").getJSONArray("paidBy").contains("1"));
        assertFalse(screen.isFinishing());
        assertEquals(120, points("1"));
    }

    /** A picture book the user has already (here marked by the test) counts as bought: result 2003 and its points. */
    @Test
    public void boughtPictureBookCountsAsPaid() {
        signIn("1");
        JSONArray paidBy = new JSONArray();
        paidBy.add("1");
        store.find("dubbingBooks", "id", "hb2").put("paidBy", paidBy);
        PayActivity screen = open();
        click(screen.getWindow().getDecorView(), R.id.pay_btn_ali);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitUntil(() -> points("1") == 130);
        assertTrue(screen.isFinishing());
        assertEquals(2003, shadowOf(screen).getResultCode());
        assertTrue(store.list("payOrders").isEmpty());
    }

    /**
     * Training (pay type 2), from the shelf's 基础训练 and its third unit, through WeChat, installed
     * here: the order is made for the training's price, WeChat never answers, nothing is paid.
     */
    @Test
    public void weChatOrderForTrainingStaysUnpaid() {
        signIn("1");
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        GroundingActivity hub = openModule("基础训练", GroundingActivity.class);
        click(hub.getWindow().getDecorView(), R.id.rl_material);
        ListenerMaterialActivity units = next(hub, ListenerMaterialActivity.class);
        ListView list = (ListView) units.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        list.performItemClick(null, 2, 0);
        PayActivity screen = next(units, PayActivity.class);
        assertEquals("¥3.0", text(screen.getWindow().getDecorView(), R.id.pay_price));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_wx);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitUntil(() -> store.list("payOrders").size() == 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(store.list("payOrders").getJSONObject(0).getString("body").contains("trainId"));
        assertEquals(3.0, store.list("payOrders").getJSONObject(0).getDoubleValue("totalFee"), 0);
        assertFalse(store.list("payOrders").getJSONObject(0).getBooleanValue("paid"));
        assertFalse(screen.isFinishing());
        assertEquals(120, points("1"));
    }
}
