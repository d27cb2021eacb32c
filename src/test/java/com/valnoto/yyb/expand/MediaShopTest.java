package com.valnoto.yyb.expand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.model.User;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common ground of the media and shop tests: the stub server with its seed data, and user 1
 * (13800000001) signed in as LoginActivity leaves a user (IS_LOGIN, USER_INFO).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class MediaShopTest {
    protected Store store;
    protected Context context;

    @Before
    public void signIn() {
        StubServer.reset();
        store = StubServer.ensureStarted();
        context = RuntimeEnvironment.getApplication();
        User user = JSON.parseObject(store.user("1").toJSONString(), User.class);
        CommonUtils.saveLogin(context, JSON.toJSONString(user));
        UserCache.setUser(user);
        UserCache.setUid(null);
        RetrofitManager.reset();
        // Robolectric runs no service on bindService: FileDownloader's service is made here and
        // handed to its binding, so downloads run for real against the stub server.
        Intent intent = new Intent(context, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
        // The new service points FileDownloader's static message flow at itself: the app's side
        // gets the messages back, as in the app's own process on a device.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /** FileDownloader keeps its service across tests: the next test binds its own again. */
    @After
    public void unbindDownloads() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
    }

    /**
     * Runs the main looper until done holds (server replies arrive on it, download callbacks a
     * little later), at most 20 s.
     */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The next activity the given one started. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of a list row, after laying the list out on a tall screen. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the alert dialog shown last. */
    protected static void answerDialog(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            click(((android.support.v7.app.AlertDialog) dialog).getButton(which));
        } else {
            click(((android.app.AlertDialog) dialog).getButton(which));
        }
    }

    /** The dialog fragment of the given type that the activity shows, once it is there. */
    protected static <T> T dialog(Activity activity, Class<T> type) {
        waitFor(() -> find(activity, type) != null);
        return find(activity, type);
    }

    private static <T> T find(Activity activity, Class<T> type) {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
