package com.valnoto.yyb.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.MainTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in through LoginActivity and RegisterActivity, whose LoginPresenter talks to the stub server. */
public class LoginTest extends MainTestBase {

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
        click(activity.getWindow().getDecorView(), R.id.btn_login);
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

    /** From the login screen, opens the screen behind button and asks the code for phone. */
    private <A extends Activity> A askCode(int button, Class<A> type, String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), button);
        Intent intent = shadowOf(login).getNextStartedActivity();
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        type(activity, R.id.et_username, phone);
        click(activity.getWindow().getDecorView(), R.id.btn_get_code);
        waitUntil(() -> store.lastCode(phone) != null || ShadowToast.getLatestToast() != null);
        return activity;
    }

    @Test
    public void registrationWithTheSmsCodeSignsTheNewUserIn() throws Exception {
        RegisterActivity activity = askCode(R.id.register_btn, RegisterActivity.class, "13612345678");
        type(activity, R.id.et_password, "abcd1234");
        type(activity, R.id.et_code, store.lastCode("13612345678"));
        click(activity.getWindow().getDecorView(), R.id.btn_register);
        waitUntil(activity::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        LoginActivity again = login("13612345678", "abcd1234");
        assertEquals(MainActivity.class.getName(), waitForNextActivity(again).getComponent().getClassName());
    }

    @Test
    public void aTakenPhoneNumberGetsNoCode() throws Exception {
        askCode(R.id.register_btn, RegisterActivity.class, "13800000001");
        assertNull(store.lastCode("13800000001"));
        assertEquals(HttpCallback.eError.getMsg("phone_has_register"), ShadowToast.getTextOfLatestToast());
    }

    /** The password is reset with the SMS code from the login screen; the new one signs in. */
    @Test
    public void passwordResetWithTheSmsCodeThenLogIn() throws Exception {
        ForegetPasswordActivity activity = askCode(R.id.forget_pwd, ForegetPasswordActivity.class, "13800000001");
        type(activity, R.id.et_password, "pass789");
        type(activity, R.id.et_code, store.lastCode("13800000001"));
        click(activity.getWindow().getDecorView(), R.id.btn_register);
        waitUntil(activity::isFinishing);
        assertEquals("pass789", store.user("1").getString("pass"));
        LoginActivity again = login("13800000001", "pass789");
        assertEquals(MainActivity.class.getName(), waitForNextActivity(again).getComponent().getClassName());
    }

    /** The tabbed login (in the manifest; nothing in the app starts it) signs in from its student tab. */
    @Test
    public void tabbedLoginSignsInFromTheStudentTab() throws Exception {
        ManyLoginActivity activity = Robolectric.buildActivity(ManyLoginActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = activity.findViewById(R.id.table_layout);
        assertEquals(activity.getResources().getStringArray(R.array.login_activity_tab)[1], tabs.getTabAt(1).getText());
        type(activity, R.id.et_username, "13800000001");
        type(activity, R.id.et_password, "123456");
        click(activity.getWindow().getDecorView(), R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
        assertTrue(isLoggedIn());
    }

    /** The tabbed login's teacher tab, tapped, signs the teacher in with its own fields. */
    @Test
    public void tabbedLoginSignsInFromTheTeacherTab() throws Exception {
        ManyLoginActivity activity = Robolectric.buildActivity(ManyLoginActivity.class).setup().get();
        assertTrue(clickText(activity.getWindow().getDecorView(), activity.getResources().getStringArray(R.array.login_activity_tab)[1]));
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        type(activity, R.id.et_teacher_username, "13900000002");
        type(activity, R.id.et_teacher_password, "654321");
        click(activity.getWindow().getDecorView(), R.id.btn_teacher_login);
        assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
        assertTrue(isLoggedIn());
    }

    /** QQ, WeChat (its sign-in service over https) and Weibo each sign in a user bound to that account. */
    @Test
    public void thirdPartyAccountsSignIn() throws Exception {
        for (String app : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
            installed.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        String[] types = {"qq", "weixin", "sina"};
        int[] buttons = {R.id.qq_login_btn, R.id.weixi_login_btn, R.id.weibo_login_btn};
        for (int i = 0; i < buttons.length; i++) {
            org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
            LoginActivity activity = screen.get();
            click(activity.getWindow().getDecorView(), buttons[i]);
            Intent next = waitForNextActivity(activity);
            assertNotNull(ShadowToast.getTextOfLatestToast(), next);
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            com.alibaba.fastjson.JSONObject user = store.list("users").getJSONObject(store.list("users").size() - 1);
            assertEquals(types[i], user.getString("loginType"));
            screen.destroy();
        }
        
    }
}
