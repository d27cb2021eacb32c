package com.valnoto.yyb.pay;

import android.content.Intent;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookPayActivity;
import com.valnoto.yyb.book.BookTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy a book; the payment stand-ins answer unpaid, so the book stays unbought. */
public class PayTest extends BookTestBase {

    @Test
    public void alipayOrderIsMadeAndLeftUnpaid() {
        // the shelf's 课本点读, then its first lesson not free
        PayActivity screen = next(tapLesson("课本点读", 2), PayActivity.class);
        // the textbook's price (its payMoney), and the order is for that amount
        assertEquals("¥10.0", text(screen.getWindow().getDecorView(), R.id.pay_price));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_ali);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.list("payOrders").size());
        assertTrue(store.list("payOrders").getJSONObject(0).getString("body").contains(BOOK_ID));
        assertEquals(10.0, store.list("payOrders").getJSONObject(0).getDoubleValue("totalFee"), 0);
        assertTrue(store.list("payOrders").getJSONObject(0).getString("orderSignInfo").contains("&total_fee=10.0&"));
        assertFalse(store.list("payOrders").getJSONObject(0).getBooleanValue("paid"));
        assertFalse(screen.isFinishing());
        assertEquals(0, shadowOf(screen).getResultCode());
    }

    @Test
    public void weChatPayNeedsTheApp() {
        PayActivity screen = start(PayActivity.class, PayActivity.createIntent(app, 0, BOOK_ID, "PEP版三年级上册", "5.0", "20.0", ""));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_wx);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(0, store.list("payOrders").size());
    }

    /** A book the server does not hold gets no order: the route's error for bad parameters is told. */
    @Test
    public void unknownBookGetsNoOrder() {
        PayActivity screen = start(PayActivity.class, PayActivity.createIntent(app, 0, "no-such-book", "无此书", "5.0", "5.0", ""));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_ali);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitForToast("不完整的参数");
        assertEquals(0, store.list("payOrders").size());
    }

    @Test
    public void theBookScreensAlipayOrderIsLeftUnpaidToo() {
        // started directly: no screen of the app opens BookPayActivity
        BookPayActivity screen = start(BookPayActivity.class, new Intent(app, BookPayActivity.class).putExtra("item", book()));
        click(screen.getWindow().getDecorView(), R.id.pay_btn_ali);
        click(screen.getWindow().getDecorView(), R.id.btn_pay);
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, store.list("payOrders").size());
        assertFalse(screen.isFinishing());
    }
}
