package com.valnoto.yyb.book.peiyin;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.PracticeTestBase;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.dubbing.model.KanTuPeiYinUserItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class KanTuPeiYinEvaluateAddTest extends PracticeTestBase {

    /**
     * The comment screen for teacher 2's dubbing of picture book hb1, with the extras that
     * DubbingCommentsActivity gives it.
     */
    private KanTuPeiYinEvaluateAddActivity commentOn() {
        Intent intent = new Intent(app, KanTuPeiYinEvaluateAddActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("listItem", JSON.parseObject("{\"id\":\"hb1\",\"name\":\"The Little Cat\"}", KanTuPeiYinListItem.class));
        intent.putExtra("userItem", JSON.parseObject("{\"userId\":\"2\",\"resourceId\":\"hb1\"}", KanTuPeiYinUserItem.class));
        return start(KanTuPeiYinEvaluateAddActivity.class, intent);
    }

    private static void submit(KanTuPeiYinEvaluateAddActivity screen, float stars, String content) {
        View root = screen.getWindow().getDecorView();
        ((RatingBar) root.findViewById(R.id.ktpy_evaluate_add_ratingbar)).setRating(stars);
        type(root, R.id.ktpy_evaluate_add_content, content);
        shadowOf(screen).clickMenuItem(R.id.menu_item_submit);
    }

    /**
     * A second comment by the same user is refused and the screen stays (E6's sending is tested in
     * EvaluateDubbingTest).
     */
    @Test
    public void secondCommentRefused() {
        signIn("2");
        KanTuPeiYinEvaluateAddActivity screen = commentOn();
        submit(screen, 3, "再评一次");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(screen.isFinishing());
        assertEquals(1, store.list("dubbingComments").size());
    }
}
