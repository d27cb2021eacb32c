package com.valnoto.yyb.point;

import com.alibaba.fastjson.JSONArray;
import com.valnoto.yyb.R;
import com.valnoto.yyb.pay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H6 for a picture book (pay type 1, opened as the picture book list opens it) and training (type 2). */
public class PictureBookPayTest extends ShopTestBase {

    private PayActivity open() {
        return start(PayActivity.class, PayActivity.createIntent(app, 1, "hb2", "The Big Dog", "5.0", "5.0", "/files/dubbing/hb2.png"));
    }

    /** H6: Alipay's answer is unpaid: the book stays unbought and no points are given. */
    @Test
    public void unpaidPictureBookEarnsNothing() {
        signIn("1");
        PayActivity screen = open();
        assertEquals("购买后可使用全部绘本配音", text(screen.getWindow().getDecorView(), R.id.pay_tip));
        screen.findViewById(R.id.pay_btn_ali).performClick();
        screen.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> "支付取消".equals(ShadowToast.getTextOfLatestToast()));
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
        screen.findViewById(R.id.pay_btn_ali).performClick();
        screen.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> points("1") == 130);
        assertTrue(screen.isFinishing());
        assertEquals(2003, shadowOf(screen).getResultCode());
        assertTrue(store.list("payOrders").isEmpty());
    }

    /** Training (pay type 2) through WeChat, installed here: the order is made, WeChat never answers, nothing is paid. */
    @Test
    public void weChatOrderForTrainingStaysUnpaid() {
        signIn("1");
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        PayActivity screen = start(PayActivity.class, PayActivity.createIntent(app, 2, "4770bf5862aa4fcbb15a3c6ad143bc3d",
                "PEP版三年级上册-基础训练", "5.0", "5.0", "/files/book/cover.png"));
        screen.findViewById(R.id.pay_btn_wx).performClick();
        screen.findViewById(R.id.btn_pay).performClick();
        waitUntil(() -> store.list("payOrders").size() == 1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(store.list("payOrders").getJSONObject(0).getString("body").contains("trainId"));
        assertFalse(store.list("payOrders").getJSONObject(0).getBooleanValue("paid"));
        assertFalse(screen.isFinishing());
        assertEquals(120, points("1"));
    }
}
