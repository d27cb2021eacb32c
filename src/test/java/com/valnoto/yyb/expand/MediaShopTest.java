package com.valnoto.yyb.expand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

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
    }

    /** Runs the main looper until done holds (server replies arrive on it), at most 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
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

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
