package com.valnoto.yyb.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.pay.PayActivity;
import com.valnoto.yyb.point.ShopTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallBookListTest extends ShopTestBase {

    /**
     * H5: the book store (the me tab's 星禾商城) lists every book, then the books whose title holds the
     * keyword searched; a book's 购买 opens its payment.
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
    }
}
