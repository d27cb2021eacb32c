package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.R;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.MainTestBase;
import com.valnoto.yyb.main.book.BookModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the training and homework tests (seed data: student 1 without a class, teacher 2
 * of class c1, student 31 in c1; homework h1 for c1, half done by 31): those of the main tests, with
 * FileDownloader's service bound and the main looper's clock running while a test waits.
 */
public abstract class HomeworkTestBase extends MainTestBase {
    protected static final String BOOK_ID = "4770bf5862aa4fcbb15a3c6ad143bc3d";

    /** The textbook as the shelf has it: the server's record with its modules. */
    protected BookInfoItem book() {
        JSONObject record = store.find("books", "id", BOOK_ID);
        BookInfoItem book = JSON.parseObject(record.toJSONString(), BookInfoItem.class);
        book.setListModel(new BookModel().parseModules(record.getString("moduleStr"), record.getString("aliasStr")));
        return book;
    }

    /**
     * Robolectric runs no service on bindService: FileDownloader's download service is created here
     * and handed to its binding, so downloads run for real against the stub server.
     */
    protected void bindDownloadService() {
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on so that messages posted
     * with a delay (FileDownloader's callbacks) come too.
     */
    @Override
    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 20, 15);
    }

    /**
     * The newest dialog shown, leaving out those of the main screens behind (update, message and
     * sign-in dialogs that come whenever their answers do).
     */
    protected static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i).getOwnerActivity() instanceof MainActivity)) {
                return shown.get(i);
            }
        }
        return null;
    }

    protected static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    protected static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    protected StudentHomeworkDetailActivity detail;

    /** Leaves homework h1 with this one part, undone, and taps it in the student's homework screen (the shelf's 做作业). */
    protected Intent doPart(String part) {
        JSONArray details = store.find("homeworks", "id", "h1").getJSONArray("details");
        details.clear();
        details.add(JSON.parseObject(part));
        store.list("homeworkDone").clear();
        signIn("31");
        StudentHomeworkListActivity list = openModule("做作业", StudentHomeworkListActivity.class);
        RecyclerView rows = list(list, R.id.recyclerview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        detail = next(list, StudentHomeworkDetailActivity.class);
        RecyclerView parts = list(detail, R.id.recyclerview_click_read);
        waitUntil(() -> parts.getAdapter() != null && parts.getAdapter().getItemCount() == 1);
        click(row(parts, 0), R.id.btn_un_complete);
        waitUntil(() -> {
            if (dialog() != null && dialog().isShowing()) {
                clickText(dialogView(), "继续下载");
            }
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Confirms the submission in the dialog that asks for it. */
    protected void confirm() {
        waitUntil(() -> dialog() != null && dialogView().findViewById(R.id.btn_sure) != null);
        click(dialogView(), R.id.btn_sure);
    }

    /** The report opens from screen once the part is submitted, and the server has it done. */
    protected void submitted(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        started(screen, HomeworkReportActivity.class);
        assertEquals(1, store.list("homeworkDone").size());
    }
}
