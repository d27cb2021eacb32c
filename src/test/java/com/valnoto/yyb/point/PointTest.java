package com.valnoto.yyb.point;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.point.model.PointRuleEnum;
import com.valnoto.yyb.point.sign.SignActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

public class PointTest extends ShopTestBase {

    /** H1: the main screen (re)loads the sign info, offers today's sign-in, and signing earns the rule's points; the profile's mall gets the new balance. */
    @Test
    public void signInFromMainScreenEarnsPoints() {
        signIn("1");
        MainActivity main = openMain();
        // the main screen reloads the sign info on this broadcast (sent after each reward)
        main.sendBroadcast(new Intent("RECEIVER_REFRESH_POINT"));
        waitUntil(() -> main.getFragmentManager().findFragmentByTag("SignDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("SignDialog");
        assertEquals("我的积分：120", text(dialog.getView(), R.id.sign_point));

        click(dialog.getView(), R.id.sign_btn);
        waitUntil(() -> "+5积分".equals(text(dialog.getView(), R.id.sign_reward)));
        assertEquals("我的积分：125", text(dialog.getView(), R.id.sign_point));
        assertEquals("已连续签到1天", text(dialog.getView(), R.id.sign_continuous));
        assertFalse(dialog.getView().findViewById(R.id.sign_btn).isEnabled());
        assertEquals(125, points("1"));

        // the profile tab shows the new balance, and its 积分商城 row opens the mall with it
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
        RecyclerView list = profileList(main);
        waitUntil(() -> "125".equals(text(row(list, 0), R.id.profile_my_point_tv)));
        row(list, 1).performClick();
        MallActivity mall = next(main, MallActivity.class);
        assertEquals("125", text(mall.getWindow().getDecorView(), R.id.mall_user_point));
    }

    /** A rule counts as often a day as it says: sharing the app pays once, the second share nothing. */
    @Test
    public void ruleAppliedOnlyOnceADay() {
        signIn("1");
        RecordListActivity screen = start(RecordListActivity.class, RecordListActivity.newIntent(app));
        screen.loadPointRule(PointRuleEnum.eShareApp);
        waitForToast("获得5积分");
        ShadowToast.reset();
        screen.loadPointRule(PointRuleEnum.eShareApp);
        // the answer (0 points) only sends the refresh broadcast, as the first did
        waitUntil(() -> refreshes() == 2);
        assertEquals(null, toastText());
        assertEquals(1, store.list("pointRecords").size());
        assertEquals(125, points("1"));
    }

    /** H2: the points history lists each change, newest first, 20 a page, and loads the next page at the end. */
    @Test
    public void pointHistoryPages() {
        signIn("1");
        for (int i = 1; i <= 24; i++) {
            JSONObject r = new JSONObject();
            r.put("userId", "1");
            r.put("rule", "like");
            r.put("ruleName", "点赞");
            r.put("changePoint", 1);
            r.put("recordDate", "2026-01-01 10:" + (10 + i));
            store.list("pointRecords").add(r);
        }
        start(RecordListActivity.class, RecordListActivity.newIntent(app)).loadPointRule(PointRuleEnum.eShareApp);
        waitForToast("获得5积分");

        // From the program's start: the me tab's points in the user header.
        MainActivity main = openTab(3);
        click(header(main), R.id.profile_my_point);
        RecordListActivity records = next(main, RecordListActivity.class);
        RecyclerView list = records.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("分享英语宝", text(row(list, 0), R.id.record_list_content));
        assertEquals("+5", text(row(list, 0), R.id.record_list_point));

        loadMore((PullDownListView) records.findViewById(R.id.pull_down_view), list);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    /**
     * H2: the sign-in screens from the me tab's user header: 13 rows of total-day rewards; the
     * calendar (SignActivity, which nothing in the app opens: started directly) pages through months.
     */
    @Test
    public void signScreens() {
        signIn("1");
        MainActivity main = openTab(3);
        click(header(main), R.id.profile_accumulate_sign);
        AccumulateSignActivity accumulate = next(main, AccumulateSignActivity.class);
        RecyclerView list = accumulate.findViewById(R.id.recyclerview);
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("累计签到100天", text(row(list, 0), R.id.accumlate_tv1));
        click(header(main), R.id.profile_continuity_sign);
        ContinuitySignActivity continuity = next(main, ContinuitySignActivity.class);
        assertEquals("连续签到", text(continuity.getWindow().getDecorView(), R.id.tv_toolbar_title));

        SignActivity sign = start(SignActivity.class, new Intent(app, SignActivity.class));
        View root = sign.getWindow().getDecorView();
        String month = text(root, R.id.date_tv);
        click(root, R.id.next_month);
        assertNotEquals(month, text(root, R.id.date_tv));
        click(root, R.id.pre_month);
        assertEquals(month, text(root, R.id.date_tv));
    }

    /** The me tab's user header (the profile list's first row). */
    private View header(MainActivity main) {
        RecyclerView list = profileList(main);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return row(list, 0);
    }

    private int refreshes() {
        int n = 0;
        for (Intent i : org.robolectric.Shadows.shadowOf(app).getBroadcastIntents()) {
            n += "RECEIVER_REFRESH_POINT".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }
}
