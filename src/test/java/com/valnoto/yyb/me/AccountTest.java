package com.valnoto.yyb.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.base.SimpleEditActivity;
import com.valnoto.yyb.base.WebViewActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.me.user.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends MeTestBase {

    /** The about page shows name and version; a help row opens its web page. */
    @Test
    public void aboutOpensHelpPage() throws Exception {
        signIn("1");
        AboutActivity about = openProfileMenu("关于一学英语宝", AboutActivity.class);
        View root = about.getWindow().getDecorView();
        assertEquals(CommonUtils.getAppNameWithVersion(app), text(root, R.id.txt_version));

        click(root, R.id.useDesc);
        WebViewActivity web = next(about, WebViewActivity.class);
        assertEquals("使用说明", web.getIntent().getStringExtra("title"));
        ShadowLooper.idleMainLooper();
        // Robolectric's WebView fetches nothing: the page it was given is fetched here
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        String html = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("<title>使用说明</title>"));
    }

    /** The about page, closed, leaves no receiver of update news behind. */
    @Test
    public void closedAboutPageKeepsNoReceiver() {
        signIn("1");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, AboutActivity.createIntent(app)).setup();
        about.get().onBackPressed();
        about.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.valnoto.yyb.me.update")).isEmpty());
    }

    /** Account security leads to the password change, which the server and the cached user take. */
    @Test
    public void changePassword() {
        signIn("1");
        AccountSecurityActivity security = openProfileMenu("账户安全", AccountSecurityActivity.class);
        click(security.getWindow().getDecorView(), R.id.change_password);
        ChangePasswordActivity screen = next(security, ChangePasswordActivity.class);
        View root = screen.getWindow().getDecorView();
        type(root, R.id.edt_old_password, "123456");
        type(root, R.id.edt_new_password, "abc987");
        type(root, R.id.edt_confirm_password, "abc987");
        click(root, R.id.btn_submit);
        waitForToast("密码修改成功");
        assertTrue(screen.isFinishing());
        assertEquals("abc987", store.user("1").getString("pass"));
        assertEquals("abc987", UserCache.getUser().getPass());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        signIn("1");
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, ChangePasswordActivity.createIntent(app));
        View root = screen.getWindow().getDecorView();
        type(root, R.id.edt_old_password, "000000");
        type(root, R.id.edt_new_password, "abc987");
        type(root, R.id.edt_confirm_password, "abc987");
        click(root, R.id.btn_submit);
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());
        assertEquals("123456", store.user("1").getString("pass"));
    }

    @Test
    public void newPasswordsMustMatch() {
        signIn("1");
        ChangePasswordActivity screen = start(ChangePasswordActivity.class, ChangePasswordActivity.createIntent(app));
        View root = screen.getWindow().getDecorView();
        type(root, R.id.edt_old_password, "123456");
        type(root, R.id.edt_new_password, "abc987");
        type(root, R.id.edt_confirm_password, "abc988");
        click(root, R.id.btn_submit);
        waitForToast("两次输入的新密码不一致");
        assertTrue(root.findViewById(R.id.edt_confirm_password).isFocused());
    }

    /** The login phone changes with the SMS code sent to the new number. */
    @Test
    public void changeLoginPhone() {
        signIn("1");
        AccountSecurityActivity security = openProfileMenu("账户安全", AccountSecurityActivity.class);
        click(security.getWindow().getDecorView(), R.id.change_phone);
        ChangePhoneActivity screen = next(security, ChangePhoneActivity.class);
        View root = screen.getWindow().getDecorView();
        type(root, R.id.et_phone, "13600000099");
        click(root, R.id.btn_get_code);
        waitUntil(() -> store.lastCode("13600000099") != null);
        type(root, R.id.et_code, store.lastCode("13600000099"));
        type(root, R.id.edt_password, "123456");
        click(root, R.id.btn_submit);
        waitForToast("修改成功，请使用新的手机号码登录！");
        assertTrue(screen.isFinishing());
        assertEquals("13600000099", store.user("1").getString("loginName"));
        assertNull(store.userByName("13800000001"));
    }

    @Test
    public void wrongSmsCodeKeepsThePhone() {
        signIn("1");
        ChangePhoneActivity screen = start(ChangePhoneActivity.class, ChangePhoneActivity.createIntent(app));
        View root = screen.getWindow().getDecorView();
        type(root, R.id.et_phone, "13600000099");
        click(root, R.id.btn_get_code);
        waitUntil(() -> store.lastCode("13600000099") != null);
        type(root, R.id.et_code, "000000".equals(store.lastCode("13600000099")) ? "111111" : "000000");
        type(root, R.id.edt_password, "123456");
        click(root, R.id.btn_submit);
        waitForToast("短信验证码错误");
        assertEquals("13800000001", store.user("1").getString("phone"));
    }

    private static View row(UserInfoActivity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.recyclerview), position);
    }

    /** From the program's start, the me tab's user header tapped. */
    private UserInfoActivity userInfo() {
        MainActivity main = openTab(3);
        RecyclerView list = profileList(main);
        waitUntil(() -> list.getAdapter() != null);
        click(row(list, 0), R.id.view_user);
        return next(main, UserInfoActivity.class);
    }

    /** Nickname, sex and email through their screens; server and cached user follow. */
    @Test
    public void profileEdits() {
        signIn("1");
        UserInfoActivity screen = userInfo();
        assertEquals("李明", text(row(screen, 1), R.id.list_content));
        assertEquals("男", text(row(screen, 4), R.id.list_content));

        row(screen, 1).performClick();
        SimpleEditActivity nickname = next(screen, SimpleEditActivity.class);
        type(nickname.getWindow().getDecorView(), R.id.edit, "小明");
        click(nickname.getWindow().getDecorView(), R.id.btn_submit);
        waitUntil(() -> "小明".equals(text(row(screen, 1), R.id.list_content)));
        assertEquals("小明", store.user("1").getString("name"));
        assertEquals("小明", UserCache.getUser().getName());

        row(screen, 4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("actionSheet");
        assertTrue(clickText(sheet.getDialog().getWindow().getDecorView(), "女"));
        waitUntil(() -> "女".equals(text(row(screen, 4), R.id.list_content)));
        assertEquals("2", store.user("1").getString("sex"));
        assertEquals("2", UserCache.getUser().getSex());

        row(screen, 2).performClick();
        ChangeEmailActivity email = next(screen, ChangeEmailActivity.class);
        View root = email.getWindow().getDecorView();
        assertEquals("liming@mail.example", text(root, R.id.edt_email));
        type(root, R.id.edt_email, "li@mail.example");
        type(root, R.id.edt_password, "123456");
        click(root, R.id.btn_submit);
        waitUntil(email::isFinishing);
        assertEquals("li@mail.example", store.user("1").getString("email"));
        assertEquals("li@mail.example", UserCache.getUser().getEmail());
    }

    /** A gallery picture is cropped to the avatar file and uploaded. */
    @Test
    public void avatarFromGallery() throws Exception {
        signIn("1");
        UserInfoActivity screen = userInfo();
        row(screen, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("actionSheet");
        assertTrue(clickText(sheet.getDialog().getWindow().getDecorView(), "相册"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());

        Uri output = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        new File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(crop, android.app.Activity.RESULT_OK, null);
        waitUntil(() -> UserCache.getUser().getPhoto() != null);
        assertTrue(store.user("1").getString("photo").startsWith("/upload/head/1_"));
        assertTrue(UserCache.getUser().getPhoto().endsWith(store.user("1").getString("photo")));
        // the screen shows the new avatar, loaded from where the server keeps it
        waitUntil(() -> {
            Drawable avatar = ((ImageView) row(screen, 0).findViewById(R.id.photo)).getDrawable();
            return avatar instanceof BitmapDrawable && shadowOf(avatar).getCreatedFromResId() == -1;
        });
    }

    @Test
    public void invalidEmailIsNotSent() {
        signIn("1");
        ChangeEmailActivity email = start(ChangeEmailActivity.class, ChangeEmailActivity.createIntent(app));
        View root = email.getWindow().getDecorView();
        type(root, R.id.edt_email, "li-at-mail");
        type(root, R.id.edt_password, "123456");
        click(root, R.id.btn_submit);
        waitForToast("请输入正确的邮箱地址");
        assertEquals("liming@mail.example", store.user("1").getString("email"));
    }
}
