package com.valnoto.yyb.main;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.AgreementActivity;
import com.valnoto.yyb.base.LoginActivity;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.me.CustomerServiceActivity;
import com.valnoto.yyb.me.SettingActivity;
import com.valnoto.yyb.me.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MainTestBase {

    private static android.app.DialogFragment shareDialog(ShareActivity share) {
        for (android.app.Fragment f : share.getFragmentManager().getFragments()) {
            if (f instanceof com.valnoto.yyb.base.ShareDialog) {
                return (android.app.DialogFragment) f;
            }
        }
        throw new AssertionError("no share dialog");
    }

    /** The me tab shows the user, the points and sign days (the sign dialog comes up unsigned), and its menu opens the screens. */
    @Test
    public void profileHeaderSignDialogAndMenu() {
        signIn("1");
        MainActivity main = openTab(3);
        MyRecyclerView list = profileList(main);
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("SignDialog") != null);
        waitUntil(() -> text(row(list, 0), R.id.profile_sign_tv).endsWith("天"));
        assertEquals("李明", text(row(list, 0), R.id.nickname));
        assertEquals("签到送积分", text(row(list, 0), R.id.profile_sign_btn));

        String[] menu = {"积分商城", "账户安全", "客服中心", "分享中心", "友情链接", "关于一学英语宝", "系统设置", "班级管理", "星禾商城"};
        for (int i = 0; i < menu.length; i++) {
            assertEquals(menu[i], text(row(list, i + 1), R.id.profile_tv));
        }
        row(list, 3).performClick();
        next(main, CustomerServiceActivity.class);
        row(list, 4).performClick();
        next(main, ShareActivity.class);
        row(list, 7).performClick();
        next(main, SettingActivity.class);
    }

    /** Customer service lists the user's questions and adds a new one; an empty one is refused. */
    @Test
    public void customerServiceFeedback() {
        signIn("1");
        CustomerServiceActivity service = start(CustomerServiceActivity.class, CustomerServiceActivity.createIntent(app));
        View root = service.getWindow().getDecorView();
        MyRecyclerView list = service.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());

        click(root, R.id.feedback_submit);
        assertEquals("请输入您的问题或建议", ShadowToast.getTextOfLatestToast());

        ((EditText) service.findViewById(R.id.feedback_input)).setText("点读没有声音");
        ((EditText) service.findViewById(R.id.feedback_contact)).setText("13800000001");
        click(root, R.id.feedback_submit);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("点读没有声音", text(row(list, 0), R.id.feedback_content));
        assertEquals("等待客服回复", text(row(list, 0), R.id.feedback_reply));
        assertEquals("1", store.list("feedbacks").getJSONObject(0).getString("puserId"));
    }

    /** Settings open the agreement and sign out back to the login screen; share opens the share dialog. */
    @Test
    public void settingsAndShare() {
        signIn("1");
        SettingActivity setting = start(SettingActivity.class, SettingActivity.createIntent(app));
        click(setting.getWindow().getDecorView(), R.id.setting_agreement);
        next(setting, AgreementActivity.class);
        click(setting.getWindow().getDecorView(), R.id.setting_logout);
        next(setting, LoginActivity.class);
        assertFalse(com.valnoto.yyb.framework.utils.CommonUtils.getBooleanOrFalse(app, "IS_LOGIN"));
        assertTrue(setting.isFinishing());

        signIn("1");
        ShareActivity share = start(ShareActivity.class, ShareActivity.createIntent(app));
        click(share.getWindow().getDecorView(), R.id.share_app);
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment dialog = shareDialog(share);
        click(dialog.getView(), R.id.weichat_friend);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(dialog.getView(), R.id.weichat_timeline);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // QQ shares through the QQ stand-in, which reports success; that closes the dialog
        click(dialog.getView(), R.id.qq);
        waitForToast("分享成功");
        ShadowToast.reset();
        click(share.getWindow().getDecorView(), R.id.share_app);
        ShadowLooper.idleMainLooper();
        click(shareDialog(share).getView(), R.id.qzone);
        waitForToast("分享成功");
    }

    /** With WeChat on the phone the app's page is shared to a chat and WeChat reports it sent. */
    @Test
    public void shareToWeChat() {
        signIn("1");
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ShareActivity share = start(ShareActivity.class, ShareActivity.createIntent(app));
        click(share.getWindow().getDecorView(), R.id.share_app);
        ShadowLooper.idleMainLooper();
        android.app.DialogFragment dialog = shareDialog(share);
        click(dialog.getView(), R.id.weichat_friend);
        waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (app.getPackageName() + ".after_weixin_SHARE_finish").equals(i.getAction())));
    }
}
