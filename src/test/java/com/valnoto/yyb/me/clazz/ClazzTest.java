package com.valnoto.yyb.me.clazz;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.me.MeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C5-C11. Class management opens from the program's start (the me tab's 班级管理; for a student in
 * no class also the shelf's 做作业, its 请先加入班级 dialog); the screens behind a class's row start
 * directly.
 */
public class ClazzTest extends MeTestBase {

    private RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerview);
    }

    private ClazzManagementActivity management(int rows) {
        return listed(openProfileMenu("班级管理", ClazzManagementActivity.class), rows);
    }

    private ClazzManagementActivity listed(ClazzManagementActivity screen, int rows) {
        waitUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == rows);
        return screen;
    }

    private View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String applyState(String id) {
        return store.find("clazzApplies", "id", id).getString("state");
    }

    /** A teacher sees the classes made, with the pending applications; a student the class joined. */
    @Test
    public void classListsOfTeacherAndStudent() {
        signIn("2");
        ClazzManagementActivity teacher = management(2);
        assertEquals("班级管理", text(teacher.getWindow().getDecorView(), R.id.tv_toolbar_title));
        View row = row(list(teacher), 1);
        assertEquals("三年级一班", text(row, R.id.tv_school_name));
        assertEquals("群号：100001", text(row, R.id.tv_clazz_no));
        assertEquals("+1", text(row, R.id.tv_apply_count));

        signIn("31");
        ClazzManagementActivity student = management(2);
        assertEquals("我的班级", text(student.getWindow().getDecorView(), R.id.tv_toolbar_title));
        assertEquals("姓名  张华", text(row(list(student), 0), R.id.tv_name));
    }

    /** The class list, closed, leaves no refresh receiver behind. */
    @Test
    public void closedClassListKeepsNoReceiver() {
        signIn("2");
        ActivityController<ClazzManagementActivity> screen = Robolectric.buildActivity(ClazzManagementActivity.class,
                ClazzManagementActivity.newIntent(app)).setup();
        listed(screen.get(), 2);
        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("RECEIVER_REFRESH_LIST")).isEmpty());
    }

    /** The teacher creates a class from the list's header; the list shows it afterwards. */
    @Test
    public void teacherCreatesClass() {
        signIn("2");
        ClazzManagementActivity screen = management(2);
        click(row(list(screen), 0), R.id.btn_create);
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CreateClazzActivity create = start(CreateClazzActivity.class, intent);
        View root = create.getWindow().getDecorView();
        assertEquals("王老师", text(root, R.id.et_name));
        assertEquals("实验小学", text(root, R.id.et_school_name));
        type(root, R.id.et_clazz_name, "三年级二班");
        click(root, R.id.btn_done);
        waitForToast("创建成功！");
        assertTrue(create.isFinishing());
        assertEquals(2, shadowOf(create).getResultCode());
        assertEquals(2, store.list("clazzes").size());

        shadowOf(screen).receiveResult(intent, 2, null);
        waitUntil(() -> list(screen).getAdapter().getItemCount() == 3);
    }

    @Test
    public void shortClassNameIsRefused() {
        signIn("2");
        CreateClazzActivity create = start(CreateClazzActivity.class, CreateClazzActivity.newIntent(app, "王老师", "实验小学"));
        View root = create.getWindow().getDecorView();
        type(root, R.id.et_clazz_name, "班");
        click(root, R.id.btn_done);
        waitForToast("班级名称至少2个字！");
        assertEquals(1, store.list("clazzes").size());
    }

    /** A student finds a class by its number, applies with a name, then cancels the application. */
    @Test
    public void studentAppliesAndCancels() {
        signIn("1");
        StudentHomeworkListActivity homework = openModule("做作业", StudentHomeworkListActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        confirm();
        ClazzManagementActivity screen = listed(next(homework, ClazzManagementActivity.class), 1);
        Intent join = joinByNumber(screen, "100001");
        ClazzJoinActivity joinScreen = start(ClazzJoinActivity.class, join);
        View root = joinScreen.getWindow().getDecorView();
        assertEquals("三年级一班", text(root, R.id.tv_clazz_name));
        click(root, R.id.bt_join_clazz);
        type(latestDialog(), R.id.et_input, "李明");
        click(latestDialog(), R.id.btn_send);
        waitForToast("申请成功！");
        assertEquals("审核中", text(root, R.id.bt_join_clazz));
        assertEquals("1", store.list("clazzApplies").getJSONObject(2).getString("state"));

        waitUntil(() -> "取消申请".equals(text(row(list(screen), 0), R.id.btn_create)));
        click(row(list(screen), 0), R.id.btn_create);
        confirm();
        waitForToast("取消申请成功！");
        assertEquals(2, store.list("clazzApplies").size());
    }

    private Intent joinByNumber(ClazzManagementActivity screen, String number) {
        click(row(list(screen), 0), R.id.btn_create);
        type(latestDialog(), R.id.et_input, number);
        click(latestDialog(), R.id.btn_send);
        // the join screen's intent: screens started for a result before it stay on Robolectric's list
        waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null && ClazzJoinActivity.class.getName()
                .equals(shadowOf(screen).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void unknownClassNumber() {
        signIn("1");
        ClazzManagementActivity screen = management(1);
        click(row(list(screen), 0), R.id.btn_create);
        type(latestDialog(), R.id.et_input, "999999");
        click(latestDialog(), R.id.btn_send);
        waitForToast("查无此班级！");
    }

    /** The shared invitation link opens the join screen with the student's state. */
    @Test
    public void joinFromSharedLink() {
        signIn("32");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.join-share.example/join?className=%E4%B8%89%E5%B9%B4%E7%BA%A7%E4%B8%80%E7%8F%AD&classNo=100001"));
        ClazzJoinActivity screen = start(ClazzJoinActivity.class, link);
        View root = screen.getWindow().getDecorView();
        assertEquals("三年级一班", text(root, R.id.tv_clazz_name));
        waitUntil(() -> "审核中".equals(text(root, R.id.bt_join_clazz)));
        assertEquals(View.GONE, root.findViewById(R.id.rl_clazz_info).getVisibility());
    }

    @Test
    public void refusedStudentIsTold() {
        store.find("clazzApplies", "id", "a2").put("state", "3");
        signIn("32");
        ClazzManagementActivity screen = management(1);
        assertEquals("您所申请的班级没有通过审批,请重新申请！", text(latestDialog(), android.R.id.message));
        assertEquals("加入班级", text(row(list(screen), 0), R.id.btn_create));
    }

    @Test
    public void linkToDeletedClass() {
        signIn("1");
        ClazzJoinActivity screen = start(ClazzJoinActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.join-share.example/join?className=x&classNo=999999")));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("该班级已被删除！请加入其他班级！", text(latestDialog(), android.R.id.message));
        confirm();
        assertTrue(screen.isFinishing());
    }

    /** The teacher approves a waiting student, who is then a member. */
    @Test
    public void teacherApproves() {
        signIn("2");
        ApplyStudentActivity screen = start(ApplyStudentActivity.class, ApplyStudentActivity.createIntent(app, "c1", "100001"));
        waitUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 1);
        View row = row(list(screen), 0);
        assertEquals("艾小雨", text(row, R.id.tv_clazz_name));
        click(row, R.id.btn_sure);
        waitForToast("审批成功！");
        assertEquals("4", applyState("a2"));
        waitUntil(() -> list(screen).getAdapter().getItemCount() == 0);
        assertEquals(3, shadowOf(screen).getResultCode());
    }

    @Test
    public void teacherRefuses() {
        signIn("2");
        ApplyStudentActivity screen = start(ApplyStudentActivity.class, ApplyStudentActivity.createIntent(app, "c1", "100001"));
        waitUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 1);
        click(row(list(screen), 0), R.id.btn_refuse);
        waitForToast("审批成功！");
        assertEquals("3", applyState("a2"));
    }

    private ClazzInfoActivity info() {
        ClazzInfoActivity screen = start(ClazzInfoActivity.class, ClazzInfoActivity.createIntent(app, false, "100001", "c1"));
        View root = screen.getWindow().getDecorView();
        waitUntil(() -> "三年级一班".equals(text(root, R.id.tv_clazz_name)) && "周五听写单词".equals(text(root, R.id.tv_notice)));
        return screen;
    }

    /** Class details; the teacher renames the class and publishes a notice. */
    @Test
    public void classDetailsNameAndNotice() {
        signIn("2");
        ClazzInfoActivity screen = info();
        View root = screen.getWindow().getDecorView();
        assertEquals("1", text(root, R.id.tv_people_no));
        assertEquals("英语学习班", text(root, R.id.tv_clazz_info));

        click(root, R.id.rl_clazz_name);
        ReviseClazzActivity revise = start(ReviseClazzActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        type(revise.getWindow().getDecorView(), R.id.et_clazz_name, "三年级一班(英语)");
        click(revise.getWindow().getDecorView(), R.id.bt_complete);
        waitForToast("修改成功");
        assertEquals("三年级一班(英语)", store.find("clazzes", "id", "c1").getString("clazzName"));

        click(root, R.id.ll_clazz_notice);
        ClazzNoticeActivity notice = start(ClazzNoticeActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        assertEquals("周五听写单词", text(notice.getWindow().getDecorView(), R.id.et_clazz_notice));
        type(notice.getWindow().getDecorView(), R.id.et_clazz_notice, "周一交作业");
        click(notice.getWindow().getDecorView(), R.id.bt_complete);
        waitForToast("发布成功");
        assertEquals("周一交作业", store.find("clazzes", "id", "c1").getString("notice"));
    }

    @Test
    public void studentReadsNoticeOnly() {
        signIn("31");
        ClazzInfoActivity screen = info();
        click(screen.getWindow().getDecorView(), R.id.ll_clazz_notice);
        ClazzNoticeActivity notice = start(ClazzNoticeActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        View root = notice.getWindow().getDecorView();
        assertEquals(View.GONE, root.findViewById(R.id.bt_complete).getVisibility());
        assertTrue(!root.findViewById(R.id.et_clazz_notice).isFocusable());
    }

    /** Members sorted by pinyin and back, and the teacher removes one. */
    @Test
    public void membersSortAndRemove() {
        store.find("clazzApplies", "id", "a2").put("state", "4");
        signIn("2");
        ClazzMembersActivity screen = start(ClazzMembersActivity.class, ClazzMembersActivity.newIntent(app, "100001", "c1"));
        waitUntil(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 2);
        assertEquals("张华", text(row(list(screen), 0), R.id.tv_clazz_name));

        click(screen.getWindow().getDecorView(), R.id.ib_more);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        click(popup.getContentView(), R.id.ll_rank);
        assertEquals("艾小雨", text(row(list(screen), 0), R.id.tv_clazz_name));
        assertEquals("按加入时间排序", text(popup.getContentView(), R.id.tv_sort));

        click(screen.getWindow().getDecorView(), R.id.ib_more);
        click(popup.getContentView(), R.id.ll_delete);
        row(list(screen), 0).performClick();
        click(screen.getWindow().getDecorView(), R.id.ib_more);
        assertEquals("确认删除所选1人吗?", text(latestDialog(), R.id.tv_input_title));
        click(latestDialog(), R.id.btn_send);
        waitForToast("删除成功！");
        assertEquals("2", applyState("a2"));
        waitUntil(() -> list(screen).getAdapter().getItemCount() == 1);
    }

    @Test
    public void studentCannotRemoveMembers() {
        signIn("31");
        ClazzMembersActivity screen = start(ClazzMembersActivity.class, ClazzMembersActivity.newIntent(app, "100001", "c1"));
        click(screen.getWindow().getDecorView(), R.id.ib_more);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.ll_delete).getVisibility());
    }

    /** The invitation is copied; the teacher dissolves the class. */
    @Test
    public void inviteAndDissolve() {
        signIn("2");
        ClazzInfoActivity screen = info();
        View root = screen.getWindow().getDecorView();
        click(root, R.id.bt_invitation);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        click(latestDialog(), R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("【邀请】同学们快加入我的一学英语宝【三年级一班】群号：100001,完成老师布置的作业",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        waitForToast("复制成功！");

        click(root, R.id.bt_dissolve_clazz);
        confirm();
        waitForToast("解散成功！");
        assertEquals(3, shadowOf(screen).getResultCode());
        assertNull(store.find("clazzes", "id", "c1"));
    }

    /** A student leaves the class. */
    @Test
    public void studentLeaves() {
        signIn("31");
        ClazzInfoActivity screen = info();
        View root = screen.getWindow().getDecorView();
        assertEquals("退出班级", text(root, R.id.bt_dissolve_clazz));
        click(root, R.id.bt_dissolve_clazz);
        confirm();
        waitForToast("退出成功！");
        assertEquals("2", applyState("a1"));
    }
}
