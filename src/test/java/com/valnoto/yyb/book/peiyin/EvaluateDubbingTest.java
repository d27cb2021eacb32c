package com.valnoto.yyb.book.peiyin;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.BookTestBase;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rate and comment on a user's dubbing of a picture book. */
public class EvaluateDubbingTest extends BookTestBase {

    /** Started directly: from the start it is the expand tab, a picture book's download, a work and its comments. */
    private KanTuPeiYinEvaluateAddActivity open() {
        KanTuPeiYinUserItem work = new KanTuPeiYinUserItem();
        work.setUserId("2");
        Intent intent = new Intent(app, KanTuPeiYinEvaluateAddActivity.class)
                .putExtra("listItem", JSON.parseObject(store.find("dubbingBooks", "id", "hb1").toJSONString(), KanTuPeiYinListItem.class))
                .putExtra("userItem", work);
        return start(KanTuPeiYinEvaluateAddActivity.class, intent);
    }

    @Test
    public void commentIsAddedAndTheScreenCloses() {
        int before = store.list("dubbingComments").size();
        KanTuPeiYinEvaluateAddActivity screen = open();
        ((RatingBar) screen.findViewById(R.id.ktpy_evaluate_add_ratingbar)).setRating(4);
        ((EditText) screen.findViewById(R.id.ktpy_evaluate_add_content)).setText("读得很好");
        shadowOf(screen).clickMenuItem(R.id.menu_item_submit);
        waitUntil(screen::isFinishing);
        JSONObject comment = store.list("dubbingComments").getJSONObject(before);
        assertEquals("读得很好", comment.getString("content"));
        assertEquals(4, comment.getIntValue("star"));
        assertEquals("0", shadowOf(screen).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        int before = store.list("dubbingComments").size();
        KanTuPeiYinEvaluateAddActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.menu_item_submit);
        assertEquals("请输入您的评论~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.list("dubbingComments").size());
    }
}
