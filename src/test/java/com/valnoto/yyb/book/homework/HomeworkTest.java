package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.book.listenExercise.ListenExerciseShowActivity;
import com.valnoto.yyb.book.word.model.WordDictationListItem;
import com.valnoto.yyb.me.clazz.ClazzManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeworkTest extends HomeworkTestBase {

    private RecyclerView loaded(Activity screen, int id, int rows) {
        RecyclerView list = list(screen, id);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** F3, F4: from the shelf's 布置作业, the teacher picks word dictation, then publishes it to class c1. */
    @Test
    public void teacherComposesAndPublishes() {
        signIn("2");
        HomeworkActivity compose = openModule("布置作业", HomeworkActivity.class);
        assertEquals(7, list(compose, R.id.homework_module).getAdapter().getItemCount());
        WordDictationListItem unit = new WordDictationListItem();
        unit.setId("w1");
        unit.setName("Unit 1");
        unit.setQuantity("12");
        WordDictationHomeworkSaveActivity save = start(WordDictationHomeworkSaveActivity.class,
                WordDictationHomeworkSaveActivity.createIntent(app, unit, "PEP", "12"));
        click(save.getWindow().getDecorView(), R.id.hw_cr_save);
        RecyclerView items = loaded(compose, R.id.homework_details, 2);
        assertEquals("单词听写：12个单词，听写1遍", text(row(items, 1), R.id.homework_title));
        click(compose.getWindow().getDecorView(), R.id.homework_create_btn);

        HomeworkLayoutActivity publish = next(compose, HomeworkLayoutActivity.class);
        RecyclerView classes = loaded(publish, R.id.homework_recyclerview, 1);
        row(classes, 0).performClick();
        click(publish.getWindow().getDecorView(), R.id.homework_create_btn);
        click(dialogView(), R.id.btn_sure);
        waitForToast("发布成功");
        started(publish, HomeworkListActivity.class);
        JSONArray homeworks = store.list("homeworks");
        JSONObject detail = homeworks.getJSONObject(1).getJSONArray("details").getJSONObject(0);
        assertEquals("23 w1 1", detail.getString("moduleId") + " " + detail.getString("resourceId") + " " + detail.getString("listenTimes"));
    }

    /** Publishing needs a class chosen and a title. */
    @Test
    public void publishChecks() {
        signIn("2");
        HomeworkLayoutActivity publish = start(HomeworkLayoutActivity.class, HomeworkLayoutActivity.createIntent(app, new java.util.ArrayList<>(), book()));
        loaded(publish, R.id.homework_recyclerview, 1);
        View root = publish.getWindow().getDecorView();
        click(root, R.id.homework_create_btn);
        waitForToast("请选择发布班级");
        type(root, R.id.homework_title, " ");
        click(root, R.id.homework_create_btn);
        waitForToast("作业名不能为空！");
        assertEquals(1, store.list("homeworks").size());
    }

    /** A class chosen by tapping its row shows its switch on. */
    @Test
    public void tappedClassShowsSwitchOn() {
        signIn("2");
        HomeworkLayoutActivity publish = start(HomeworkLayoutActivity.class, HomeworkLayoutActivity.createIntent(app, new java.util.ArrayList<>(), book()));
        RecyclerView classes = loaded(publish, R.id.homework_recyclerview, 1);
        row(classes, 0).performClick();
        waitUntil(() -> ((android.widget.Switch) row(classes, 0).findViewById(R.id.list_switch)).isChecked());
    }

    /** A start chosen in the date dialog is sent as the publish time, and the dialog says so. */
    @Test
    public void scheduledPublish() {
        signIn("2");
        java.util.ArrayList<com.valnoto.yyb.book.homework.model.item.BaseHomeworkItem> items = new java.util.ArrayList<>();
        items.add(new com.valnoto.yyb.book.homework.model.item.WordDictationHomeworkItem());
        items.get(0).setUnitId("w1");
        items.get(0).setMoudleId(23);
        HomeworkLayoutActivity publish = start(HomeworkLayoutActivity.class, HomeworkLayoutActivity.createIntent(app, items, book()));
        row(loaded(publish, R.id.homework_recyclerview, 1), 0).performClick();
        View root = publish.getWindow().getDecorView();
        click(root, R.id.homework_start_date);
        waitUntil(() -> dialog() != null);
        ((android.widget.DatePicker) dialogView().findViewById(R.id.date_picker)).updateDate(2030, 0, 2);
        ((android.widget.TimePicker) dialogView().findViewById(R.id.time_picker)).setCurrentHour(9);
        ((android.widget.TimePicker) dialogView().findViewById(R.id.time_picker)).setCurrentMinute(30);
        click(dialogView(), R.id.btn_sure);
        assertEquals("1月2日 09:30", text(root, R.id.homework_start_date));
        click(root, R.id.homework_end_date);
        waitUntil(() -> clickText(dialogView(), "不设定截止时间"));
        click(root, R.id.homework_create_btn);
        assertEquals("确认发布", text(dialogView(), R.id.tv_title));
        click(dialogView(), R.id.btn_sure);
        waitForToast("发布成功");
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(store.list("homeworks").getJSONObject(1).getLongValue("publishTime"));
        assertEquals(2030, start.get(java.util.Calendar.YEAR));
    }

    /** A homework past its deadline cannot be done any more. */
    @Test
    public void deadlinePassed() {
        store.find("homeworks", "id", "h1").put("endTime", System.currentTimeMillis() - 60000);
        signIn("31");
        StudentHomeworkListActivity list = start(StudentHomeworkListActivity.class, StudentHomeworkListActivity.newIntent(app, false));
        row(loaded(list, R.id.recyclerview, 1), 0).performClick();
        waitForToast("作业已截止，不可再做！");
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    /**
     * F5: the teacher's list, a homework's details and who finished it, then deleting it. (The list
     * is started directly: the app opens it after a publish or from a class's info, deeper.)
     */
    @Test
    public void teacherManagesPublishedHomework() {
        signIn("2");
        HomeworkListActivity list = start(HomeworkListActivity.class, HomeworkListActivity.createIntent(app, book(), null));
        row(loaded(list, R.id.recyclerview, 1), 0).performClick();
        HomeworkDetailsActivity details = next(list, HomeworkDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        assertEquals("9月1日作业 0/1 2题", text(root, R.id.tv_title) + " " + text(root, R.id.tv_people_num) + " " + text(root, R.id.tv_subject_number));

        click(root, R.id.rl_complete_status);
        HomeworkCompleteStatusActivity status = next(details, HomeworkCompleteStatusActivity.class);
        assertEquals("张华", text(row(loaded(status, R.id.recyclerview2, 1), 0), R.id.tv_clazz_name));
        click(root, R.id.rl_homework_status);
        HomeworkStatusActivity content = next(details, HomeworkStatusActivity.class);
        assertEquals(View.GONE, row(loaded(content, R.id.recyclerview, 2), 0).findViewById(R.id.btn_complete).getVisibility());

        click(root, R.id.ib_more);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.ll_delete);
        waitUntil(() -> dialog() != null);
        click(dialogView(), R.id.btn_sure);
        waitForToast("删除成功");
        assertEquals(2, shadowOf(details).getResultCode());
        assertNull(store.find("homeworks", "id", "h1"));
    }

    /** F6, F7, F8: from the shelf's 做作业, the student opens the homework, does the listening part, and gets the report. */
    @Test
    public void studentDoesHomeworkAndSeesReport() {
        signIn("31");
        StudentHomeworkListActivity list = openModule("做作业", StudentHomeworkListActivity.class);
        row(loaded(list, R.id.recyclerview, 1), 0).performClick();
        Intent open = started(list, StudentHomeworkDetailActivity.class);
        HomeworkListItem item = open.getParcelableExtra("homeworkListItem");
        assertEquals("0", item.getStatus());

        StudentHomeworkDetailActivity detail = start(StudentHomeworkDetailActivity.class, open);
        RecyclerView parts = loaded(detail, R.id.recyclerview_click_read, 2);
        assertEquals(View.VISIBLE, row(parts, 0).findViewById(R.id.btn_complete).getVisibility());
        click(row(parts, 1), R.id.btn_un_complete);
        Intent exercise = started(detail, ListenExerciseShowActivity.class);
        assertEquals("ex1", exercise.getStringExtra("exerciseId"));

        Intent result = new Intent().putExtra("exerciseId", "ex1").putExtra("homeworkId", "h1").putExtra("finishCount", "2");
        shadowOf(detail).receiveResult(exercise, 5, result);
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        HomeworkReportActivity report = next(detail, HomeworkReportActivity.class);
        loaded(report, R.id.recyclerview, 2);
        View root = report.getWindow().getDecorView();
        assertEquals("作业名称:9月1日作业", text(root, R.id.tv_homework_name));
        assertEquals("张华", text(root, R.id.tv_name));
        assertEquals(2, store.list("homeworkDone").size());
    }

    /** The homework screen and the list below it, closed, leave no refresh receiver behind. */
    @Test
    public void closedHomeworkScreensKeepNoReceiver() {
        signIn("31");
        ActivityController<StudentHomeworkListActivity> list = Robolectric.buildActivity(StudentHomeworkListActivity.class,
                StudentHomeworkListActivity.newIntent(app, false)).setup();
        row(loaded(list.get(), R.id.recyclerview, 1), 0).performClick();
        ActivityController<StudentHomeworkDetailActivity> detail = Robolectric.buildActivity(StudentHomeworkDetailActivity.class,
                started(list.get(), StudentHomeworkDetailActivity.class)).setup();
        loaded(detail.get(), R.id.recyclerview_click_read, 2);
        for (ActivityController<?> screen : java.util.Arrays.asList(detail, list)) {
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("REFRESH_LIST")).isEmpty());
    }

    /** A student without a class is sent to join one. */
    @Test
    public void studentWithoutClass() {
        signIn("1");
        StudentHomeworkListActivity list = start(StudentHomeworkListActivity.class, StudentHomeworkListActivity.newIntent(app, false));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(clickText(dialogView(), "确定"));
        waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        started(list, ClazzManagementActivity.class);
        assertTrue(list.isFinishing());
    }
}
