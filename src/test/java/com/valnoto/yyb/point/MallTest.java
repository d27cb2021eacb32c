package com.valnoto.yyb.point;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.dubbing.RegionDialog;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.point.model.SignPointInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MallTest extends ShopTestBase {

    /** The sign info the profile screen holds and hands to the mall. */
    private SignPointInfo signInfo(int point) {
        SignPointInfo info = new SignPointInfo();
        info.setUserPoint(point);
        return info;
    }

    private MallActivity openMall(int point) {
        return listed(start(MallActivity.class, MallActivity.newIntent(app, signInfo(point))));
    }

    /** From the program's start: the me tab's 积分商城, once the tab has the sign info (120 points). */
    private MallActivity mallFromStart() {
        MainActivity main = openTab(3);
        RecyclerView profile = profileList(main);
        waitUntil(() -> profile.getAdapter() != null && "120".equals(text(row(profile, 0), R.id.profile_my_point_tv)));
        row(profile, 1).performClick();
        return listed(next(main, MallActivity.class));
    }

    private MallActivity listed(MallActivity mall) {
        RecyclerView list = mall.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        return mall;
    }

    /** H3: goods are listed by type; a notebook is exchanged to an address picked in the region dialog. */
    @Test
    public void exchangeGoodsWithShippingAddress() {
        signIn("1");
        MallActivity mall = mallFromStart();
        RecyclerView list = mall.findViewById(R.id.recyclerview);
        // 学习用品: 笔记本, 书包; 绘本: The Big Dog
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("学习用品", text(row(list, 0), R.id.mall_name));
        assertEquals("50积分", text(row(list, 1), R.id.mall_goods_point));

        click(row(list, 1), R.id.mall_goods_btn);
        shadowOf().idle();
        DialogFragment dialog = (DialogFragment) mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog");
        View v = dialog.getView();
        type(v, R.id.exchange_receiver, "李明");
        type(v, R.id.exchange_tel, "13800000001");
        type(v, R.id.exchange_address, "人民路1号");
        click(v, R.id.exchange_region);
        shadowOf().idle();
        RegionDialog region = null;
        for (Fragment f : mall.getFragmentManager().getFragments()) {
            if (f instanceof RegionDialog) {
                region = (RegionDialog) f;
            }
        }
        click(region.getView(), R.id.region_save);
        String picked = text(v, R.id.exchange_region);
        assertTrue(picked, picked.split(" ").length == 3);

        click(v, R.id.exchange_btn);
        waitForToast("兑换成功");
        assertEquals("70", text(mall.getWindow().getDecorView(), R.id.mall_user_point));
        assertEquals(70, points("1"));
        assertEquals("人民路1号", store.find("shippingInfos", "userId", "1").getString("address"));
        assertEquals(picked, String.join(" ", store.find("shippingInfos", "userId", "1").getString("provinceName"),
                store.find("shippingInfos", "userId", "1").getString("cityName"),
                store.find("shippingInfos", "userId", "1").getString("districtName")));

        // the next exchange's form starts from the address kept by the server
        click(row(list, 1), R.id.mall_goods_btn);
        waitUntil(() -> mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog") != null
                && "人民路1号".equals(text(((DialogFragment) mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog")).getView(), R.id.exchange_address)));
        View again = ((DialogFragment) mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog")).getView();
        assertEquals("李明", text(again, R.id.exchange_receiver));
        assertEquals(picked, text(again, R.id.exchange_region));
    }

    /** H4, and a picture book had for points: exchanged once, then owned; the exchange log lists it. */
    @Test
    public void exchangePictureBookThenLog() {
        signIn("1");
        MallActivity mall = mallFromStart();
        RecyclerView list = mall.findViewById(R.id.recyclerview);
        click(row(list, 4), R.id.mall_goods_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("兑换成功");
        assertEquals("90", text(mall.getWindow().getDecorView(), R.id.mall_user_point));
        assertEquals("已拥有", text(row(list, 4), R.id.mall_goods_btn));
        assertFalse(row(list, 4).findViewById(R.id.mall_goods_btn).isEnabled());
        assertTrue(store.find("dubbingBooks", "id", "hb2").getJSONArray("paidBy").contains("1"));

        click(mall.getWindow().getDecorView(), R.id.mall_exchange_log_btn);
        MallExchangeLogActivity log = next(mall, MallExchangeLogActivity.class);
        RecyclerView logList = log.findViewById(R.id.recyclerview);
        waitUntil(() -> logList.getAdapter() != null);
        assertEquals(1, logList.getAdapter().getItemCount());
        assertEquals("绘本 The Big Dog", text(row(logList, 0), R.id.record_list_content));
        assertEquals("-30", text(row(logList, 0), R.id.record_list_point));
    }

    /** Goods dearer than the user's points are refused before any request: a message says 积分不足. */
    @Test
    public void notEnoughPoints() {
        signIn("2");
        MallActivity mall = openMall(10);
        click(row((RecyclerView) mall.findViewById(R.id.recyclerview), 1), R.id.mall_goods_btn);
        shadowOf().idle();
        MessageDialog message = null;
        for (Fragment f : mall.getFragmentManager().getFragments()) {
            if (f instanceof MessageDialog) {
                message = (MessageDialog) f;
            }
        }
        assertEquals("积分不足", text(message.getView(), R.id.message_tv));
        assertEquals(null, mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog"));
        assertEquals(10, points("2"));
        assertTrue(store.list("exchanges").isEmpty());
    }

    /** Points spent since the mall opened: the server refuses the exchange with 积分不足 and nothing changes. */
    @Test
    public void serverRefusesWhenPointsWereSpent() {
        signIn("1");
        MallActivity mall = openMall(120);
        store.find("points", "userId", "1").put("point", 20);
        click(row((RecyclerView) mall.findViewById(R.id.recyclerview), 4), R.id.mall_goods_btn);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("积分不足");
        assertEquals("120", text(mall.getWindow().getDecorView(), R.id.mall_user_point));
        assertEquals(20, points("1"));
        assertTrue(store.list("exchanges").isEmpty());
    }

    /** The address form is checked in order before sending: first the receiver, then the address. */
    @Test
    public void shippingAddressIncomplete() {
        signIn("1");
        MallActivity mall = openMall(120);
        click(row((RecyclerView) mall.findViewById(R.id.recyclerview), 1), R.id.mall_goods_btn);
        shadowOf().idle();
        View v = ((DialogFragment) mall.getFragmentManager().findFragmentByTag("ShippingAddressDialog")).getView();
        click(v, R.id.exchange_btn);
        assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
        type(v, R.id.exchange_receiver, "李明");
        click(v, R.id.exchange_btn);
        assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
        type(v, R.id.exchange_address, "人民路1号");
        type(v, R.id.exchange_tel, "12345");
        click(v, R.id.exchange_btn);
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        assertEquals(120, points("1"));
    }

    /** More of one type: the type's goods screen pages them. */
    @Test
    public void moreGoodsOfAType() {
        signIn("1");
        MallActivity mall = openMall(120);
        click(row((RecyclerView) mall.findViewById(R.id.recyclerview), 0), R.id.mall_more);
        MallGoodsActivity goods = next(mall, MallGoodsActivity.class);
        RecyclerView list = goods.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("书包", text(row(list, 1), R.id.mall_goods_name));
    }

    private static org.robolectric.shadows.ShadowLooper shadowOf() {
        return org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper());
    }
}
