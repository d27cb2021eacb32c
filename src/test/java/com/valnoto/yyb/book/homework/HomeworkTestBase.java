package com.valnoto.yyb.book.homework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.homework.student.HomeworkReportActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.main.book.BookModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the training and homework tests: the stub server with its seed data (student 1
 * without a class, teacher 2 of class c1, student 31 in c1; homework h1 for c1, half done by 31),
 * a signed-in user as LoginActivity leaves one, screens started with their intents.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeworkTestBase {
    protected static final String BOOK_ID = "4770bf5862aa4fcbb15a3c6ad143bc3d";
    protected Application app;
    protected Store store;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        StubServer.ensureStarted();
        StubServer.reset();
        store = StubServer.store();
    }

    protected void signIn(String uid) {
        UserCache.setUser(null);
        UserCache.setUid(null);
        CommonUtils.saveLogin(app, store.user(uid).toJSONString());
        RetrofitManager.reset();
    }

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

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the screen the activity started last, checked to be of type. */
    protected Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on it), its clock
     * moving on so that messages posted with a delay (FileDownloader's callbacks) come too.
     */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    protected static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    /** The row view at an adapter position, laying the list out first when it has not been. */
    protected static View row(RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the first view under root that shows this text (dialog and sheet buttons). */
    protected static boolean clickText(View root, String value) {
        if (root instanceof TextView && value.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected StudentHomeworkDetailActivity detail;

    /** Leaves homework h1 with this one part, undone, and taps it in the student's homework screen. */
    protected Intent doPart(String part) {
        JSONArray details = store.find("homeworks", "id", "h1").getJSONArray("details");
        details.clear();
        details.add(JSON.parseObject(part));
        store.list("homeworkDone").clear();
        signIn("31");
        StudentHomeworkListActivity list = start(StudentHomeworkListActivity.class, StudentHomeworkListActivity.newIntent(app, false));
        RecyclerView rows = list(list, R.id.recyclerview);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        detail = start(StudentHomeworkDetailActivity.class, started(list, StudentHomeworkDetailActivity.class));
        RecyclerView parts = list(detail, R.id.recyclerview_click_read);
        waitUntil(() -> parts.getAdapter() != null && parts.getAdapter().getItemCount() == 1);
        click(row(parts, 0), R.id.btn_un_complete);
        waitUntil(() -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                clickText(dialogView(), "继续下载");
            }
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        return shadowOf(detail).getNextStartedActivity();
    }

    /** Confirms the submission in the dialog that asks for it. */
    protected void confirm() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && dialogView().findViewById(R.id.btn_sure) != null);
        click(dialogView(), R.id.btn_sure);
    }

    /** The report opens from screen once the part is submitted, and the server has it done. */
    protected void submitted(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        started(screen, HomeworkReportActivity.class);
        assertEquals(1, store.list("homeworkDone").size());
    }
}
