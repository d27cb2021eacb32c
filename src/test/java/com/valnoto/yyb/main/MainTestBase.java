package com.valnoto.yyb.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.SplashActivity;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.book.BookFragment;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Common steps of the main-area tests: the stub server with its seed data, a signed-in user as
 * LoginActivity leaves one (seed user 1: student 李明), the program's start and the main screen's
 * tabs and shelf modules, screens started with their intents, and
 * waiting for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainTestBase {
    protected Application app;
    protected Store store;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        StubServer.ensureStarted();
        StubServer.reset();
        store = StubServer.store();
        // Robolectric drops the main looper's messages between tests; a batch of FileDownloader's
        // callbacks dropped so would hold back every later one, so each goes to the looper alone.
        com.liulishuo.filedownloader.FileDownloader.setGlobalPost2UIInterval(0);
    }

    protected JSONObject signIn(String uid) {
        JSONObject user = store.user(uid);
        if (!user.containsKey("loginType")) {
            user.put("loginType", "");
        }
        UserCache.setUser(null);
        UserCache.setUid(null);
        CommonUtils.saveLogin(app, user.toJSONString());
        com.valnoto.yyb.framework.utils.CommonUtils.saveInt(app, "RUN_COUNT", 1);
        RetrofitManager.reset();
        return user;
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the next activity that `from` started, with that intent, checking its class. */
    protected <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) {
            // the permission request of the main screen
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /**
     * The program's start for a signed-in user: the launcher activity, then the main screen it opens.
     * What the main screen starts on its own (the permission request) is taken off Robolectric's
     * app-wide list of started screens, so that the next one is the screen a tap opens.
     */
    protected MainActivity openMain() {
        SplashActivity splash = start(SplashActivity.class, new Intent(app, SplashActivity.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MainActivity main = next(splash, MainActivity.class);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drained
        }
        return main;
    }

    protected static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected MyRecyclerView shelfGrid(MainActivity main) {
        MyRecyclerView grid = fragment(main, BookFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** From the program's start, taps the shelf's module of this name and starts the screen it opens. */
    protected <A extends Activity> A openModule(String name, Class<A> type) {
        MainActivity main = openMain();
        MyRecyclerView grid = shelfGrid(main);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(grid, i), R.id.module_Name))) {
                row(grid, i).performClick();
                return next(main, type);
            }
        }
        throw new AssertionError("no module " + name);
    }

    /** From the program's start, taps a tab of the main screen (0 shelf, 1 find, 2 expand, 3 me). */
    protected MainActivity openTab(int tab) {
        MainActivity main = openMain();
        BottomNavigationBar bar = main.findViewById(R.id.bottom_navigation_bar);
        tap(((ViewGroup) bar.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container)).getChildAt(tab));
        ShadowLooper.idleMainLooper();
        return main;
    }

    protected MyRecyclerView profileList(MainActivity main) {
        return fragment(main, ProfileFragment.class).getView().findViewById(R.id.recyclerview);
    }

    /** From the program's start, taps the me tab's menu entry of this text and starts the screen it opens. */
    protected <A extends Activity> A openProfileMenu(String entry, Class<A> type) {
        MainActivity main = openTab(3);
        MyRecyclerView list = profileList(main);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            if (entry.equals(text(row(list, i), R.id.profile_tv))) {
                row(list, i).performClick();
                return next(main, type);
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    protected void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 0, 10);
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on it), its clock moving
     * stepMillis a round so that timers and delayed callbacks come too; fails after seconds.
     */
    protected void waitUntil(BooleanSupplier condition, long stepMillis, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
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

    /** The intent of the screen the activity started last, checked to be of type. */
    protected static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        tap(root.findViewById(id));
    }

    /**
     * Clicks the view as a finger does, on what the screen has drawn (a window just shown is laid out
     * first): it must have room to tap, and a tap on a view that takes no clicks (a row's label) goes
     * to the clickable view around it.
     */
    protected static boolean tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
            fail("no room to tap " + view + ": " + view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.performClick();
    }

    /** The row view at an adapter position, laying the list out first when it has not been. */
    protected static View row(android.support.v7.widget.RecyclerView list, int position) {
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger's tap at this place of the view (its own pixels): a down and an up touch dispatched through it. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Clicks the first view under root that shows this text. */
    protected static boolean clickText(View root, String value) {
        if (root instanceof TextView && value.equals(((TextView) root).getText().toString())) {
            return tap(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
