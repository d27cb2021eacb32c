package com.valnoto.yyb.book.grounding;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ForegetPasswordActivity;
import com.valnoto.yyb.base.SimplePhotoViewActivity;
import com.valnoto.yyb.book.homework.HomeworkTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroundingTest extends HomeworkTestBase {

    private GroundingActivity hub(String uid) {
        signIn(uid);
        return start(GroundingActivity.class, GroundingActivity.getStartIntent(app, BOOK_ID, "31", "基础训练", book()));
    }

    private void enterPassword(String password) {
        View dialog = dialogView();
        type(dialog, R.id.et_enter_pwd, password);
        click(dialog, R.id.btn_sure);
    }

    /** F1: from the shelf's 基础训练, a student sets the management password, enters it, and sees a unit's answer image. */
    @Test
    public void studentSetsPasswordThenOpensAnswers() {
        signIn("1");
        GroundingActivity hub = openModule("基础训练", GroundingActivity.class);
        click(hub.getWindow().getDecorView(), R.id.rl_answer);
        View setting = dialogView();
        type(setting, R.id.et_setting_pwd, "abc123");
        type(setting, R.id.et_confirm_password, "abc123");
        click(setting, R.id.btn_sure);
        waitUntil(() -> dialogView().findViewById(R.id.et_enter_pwd) != null);
        assertEquals("abc123", store.user("1").getString("managePassword"));
        assertEquals("abc123", CommonUtils.getSavedUser(app).getManagePassword());

        enterPassword("abc123");
        waitUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        AnswerActivity answers = next(hub, AnswerActivity.class);
        ExpandableListView units = (ExpandableListView) answers.findViewById(R.id.expand_list_view);
        waitUntil(() -> units.getExpandableListAdapter() != null);
        assertEquals(4, units.getExpandableListAdapter().getGroupCount());
        units.expandGroup(0);
        units.performItemClick(null, 1, 0);
        Intent photo = started(answers, SimplePhotoViewActivity.class);
        assertTrue(photo.getStringExtra("url").endsWith("/train/t1/answer.png"));
    }

    /** An answer image opened again shows from the image cache. */
    @Test
    public void answerImageOpensAgain() {
        Intent photo = SimplePhotoViewActivity.createIntent(app, CommonUtils.toAbsoluteUrl("/train/t1/answer.png"));
        ImageView first = start(SimplePhotoViewActivity.class, photo).findViewById(R.id.iv_photo);
        waitUntil(() -> first.getDrawable() instanceof BitmapDrawable && shadowOf(first.getDrawable()).getCreatedFromResId() == -1);
        ImageView again = start(SimplePhotoViewActivity.class, photo).findViewById(R.id.iv_photo);
        assertEquals(-1, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    /** A teacher opens the answers with no password. */
    @Test
    public void teacherGoesStraightIn() {
        GroundingActivity hub = hub("2");
        click(hub.getWindow().getDecorView(), R.id.rl_answer);
        started(hub, AnswerActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A wrong password is refused by the server; "forgot" opens the management password reset. */
    @Test
    public void wrongPasswordAndForgot() {
        store.user("1").put("managePassword", "abc123");
        GroundingActivity hub = hub("1");
        click(hub.getWindow().getDecorView(), R.id.rl_answer);
        enterPassword("zzz999");
        waitForToast("密码错误");
        assertNull(shadowOf(hub).peekNextStartedActivity());
        click(dialogView(), R.id.tv_forget_pwd);
        assertTrue(started(hub, ForegetPasswordActivity.class).getBooleanExtra("manager", false));
    }

    /** A new password must be 4-16 letters or digits, typed twice the same. */
    @Test
    public void newPasswordRules() {
        GroundingActivity hub = hub("1");
        click(hub.getWindow().getDecorView(), R.id.rl_answer);
        View setting = dialogView();
        String[][] cases = {{"ab1", "ab1", "密码必须为4-16数字或字母！"}, {"ab_123", "ab_123", "密码必须为4-16数字或字母！"},
                {"abc123", "abc124", "两次输入密码不一致！"}};
        for (String[] c : cases) {
            type(setting, R.id.et_setting_pwd, c[0]);
            type(setting, R.id.et_confirm_password, c[1]);
            click(setting, R.id.btn_sure);
            waitForToast(c[2]);
        }
        assertEquals("", store.user("1").getString("managePassword"));
    }
}
