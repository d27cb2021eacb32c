package com.valnoto.yyb.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.pay.PayActivity;
import com.valnoto.yyb.point.ShopTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallBookListTest extends ShopTestBase {

    /**
     * H5: the book store (the me tab's 星禾商城) lists every book, then the books whose title holds the
     * keyword searched; a book's 购买 opens its payment, at its price, and the order is for that amount.
     */
    @Test
    public void searchBooksByKeyword() {
        signIn("1");
        MallBookListActivity store = openProfileMenu("星禾商城", MallBookListActivity.class);
        View root = store.getWindow().getDecorView();
        RecyclerView list = store.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("PEP英语三年级上册", text(row(list, 0), R.id.book_title));
        assertEquals("¥20.0", text(row(list, 0), R.id.book_money));
        assertTrue(clickText(row(list, 0), "购买"));
        paysItsPrice(next(store, PayActivity.class), "20.0");

        ((EditText) store.findViewById(R.id.book_search_key)).setText("PEP");
        click(root, R.id.book_search_iv);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("PEP英语四年级上册", text(row(list, 1), R.id.book_title));

        ((EditText) store.findViewById(R.id.book_search_key)).setText("绘本");
        click(root, R.id.book_type_box);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("课外读物", text(row(list, 0), R.id.book_remark));

        // 购买 opens the payment for that book.
        assertTrue(clickText(row(list, 0), "购买"));
        Intent pay = shadowOf(store).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(0, pay.getIntExtra("payType", -1));
        assertEquals("sb3", pay.getStringExtra("id"));
        assertEquals("英语绘本精选", pay.getStringExtra("title"));
        assertEquals("15.0", pay.getStringExtra("price"));
        assertEquals("15.0", pay.getStringExtra("originalPrice"));
        paysItsPrice(start(PayActivity.class, pay), "15.0");
    }

    /** The pay screen shows the book's price, and the order made by Alipay (left unpaid) is for that amount. */
    private void paysItsPrice(PayActivity screen, String price) {
        View root = screen.getWindow().getDecorView();
        assertEquals("¥" + price, text(root, R.id.pay_price));
        assertEquals("¥" + price, text(root, R.id.pay_original));
        ShadowToast.reset();
        click(root, R.id.pay_btn_ali);
        click(root, R.id.btn_pay);
        waitForToast("支付取消");
        JSONObject order = store.list("payOrders").getJSONObject(store.list("payOrders").size() - 1);
        assertEquals(Double.parseDouble(price), order.getDoubleValue("totalFee"), 0);
        assertFalse(order.getBooleanValue("paid"));
    }
}
