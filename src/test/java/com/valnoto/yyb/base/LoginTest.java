package com.valnoto.yyb.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through LoginActivity and RegisterActivity, whose LoginPresenter talks to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Store store;

    @Before
    public void setUp() {
        StubServer.reset();
        store = StubServer.ensureStarted();
    }

    /** Idles the main looper until the activity starts another one or shows a toast. */
    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            if (ShadowToast.getLatestToast() != null) {
                return null;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean isLoggedIn() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("IS_LOGIN", false);
    }

    private LoginActivity login(String phone, String password) throws InterruptedException {
        ShadowToast.reset();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_username, phone);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void phoneAndPasswordLogInAndOpenTheMainScreen() throws Exception {
        LoginActivity activity = login("13800000001", "123456");
        Intent next = waitForNextActivity(activity);
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(isLoggedIn());
        String user = PreferenceManager.getDefaultSharedPreferences(activity).getString("USER_INFO", "");
        assertTrue(user, user.contains("13800000001"));
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStaysSignedOut() throws Exception {
        LoginActivity activity = login("13800000001", "wrong");
        assertNull(waitForNextActivity(activity));
        assertEquals(HttpCallback.eError.getMsg("password_error"), ShadowToast.getTextOfLatestToast());
        assertFalse(isLoggedIn());
    }

    private RegisterActivity register(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_btn).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        type(activity, R.id.et_username, phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        for (int i = 0; i < 250 && store.lastCode(phone) == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void registrationWithTheSmsCodeSignsTheNewUserIn() throws Exception {
        RegisterActivity activity = register("13612345678");
        type(activity, R.id.et_password, "abcd1234");
        type(activity, R.id.et_code, store.lastCode("13612345678"));
        activity.findViewById(R.id.btn_register).performClick();
        for (int i = 0; i < 250 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        LoginActivity again = login("13612345678", "abcd1234");
        assertEquals(MainActivity.class.getName(), waitForNextActivity(again).getComponent().getClassName());
    }

    @Test
    public void aTakenPhoneNumberGetsNoCode() throws Exception {
        register("13800000001");
        assertNull(store.lastCode("13800000001"));
        assertEquals(HttpCallback.eError.getMsg("phone_has_register"), ShadowToast.getTextOfLatestToast());
    }

    /** A7: the tabbed login (in the manifest; nothing in the app starts it) signs in from its student tab. */
    @Test
    public void tabbedLoginSignsInFromTheStudentTab() throws Exception {
        ManyLoginActivity activity = Robolectric.buildActivity(ManyLoginActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.table_layout);
        assertEquals(activity.getResources().getStringArray(R.array.login_activity_tab)[1], tabs.getTabAt(1).getText());
        type(activity, R.id.et_username, "13800000001");
        type(activity, R.id.et_password, "123456");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
        assertTrue(isLoggedIn());
    }
}
