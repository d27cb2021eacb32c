/*
 * Shows a dialog that collects a shipping address and exchanges one goods item for points.
 * newInstance puts the item and sign-in info into the fragment arguments, and initView reads them
 * back, builds an ExchangePresenter and starts a request. Results come back through the ShopView
 * callbacks, and only showShippingInfo and onExchangeSuccess act on them. Region codes and names
 * live in fields that both the region picker listener and showShippingInfo write. The exchange
 * button sends whatever those fields hold at that moment.
 */
package com.valnoto.yyb.point;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.RegionDialog;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.point.model.ExchangePresenter;
import com.valnoto.yyb.point.model.GoodsItem;
import com.valnoto.yyb.point.model.MallItem;
import com.valnoto.yyb.point.model.ProductLogItem;
import com.valnoto.yyb.point.model.ShippingInfo;
import com.valnoto.yyb.point.model.ShopView;
import com.valnoto.yyb.point.model.SignPointInfo;

import java.util.List;

public class ShippingAddressDialog extends BaseDialogFragment<ExchangePresenter> implements ShopView {
    TextView regionView;
    SignPointInfo signPoint;
    GoodsItem goodsItem;
    /**
     * Codes start as empty strings while names start as null. Submitting without choosing a region
     * sends both as they are.
     */
    private String provinceCode = "", cityCode = "", districtCode = "";
    private String provinceName, cityName, districtName;

    /**
     * The arguments bundle is the only way initView gets its item and sign-in info. A dialog made
     * without this factory has no arguments to read.
     */
    public static ShippingAddressDialog newInstance(GoodsItem item, SignPointInfo signPointInfo) {
        ShippingAddressDialog dialog = new ShippingAddressDialog();
        Bundle b = new Bundle();
        b.putSerializable("item", item);
        b.putSerializable("signPoint", signPointInfo);
        dialog.setArguments(b);
        return dialog;
    }

    public static void show(Activity activity, GoodsItem item, SignPointInfo signPointInfo) {
        ShippingAddressDialog dialog = ShippingAddressDialog.newInstance(item, signPointInfo);
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        ft.add(dialog, "ShippingAddressDialog");
        // The dialog is added even if the activity's state was already saved. In that case the
        // transaction may be dropped if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.shipping_address_dialog;
    }

    @Override
    protected void initView(View v) {
        // The casts depend on the keys and types that newInstance stores.
        goodsItem = (GoodsItem) getArguments().getSerializable("item");
        signPoint = (SignPointInfo) getArguments().getSerializable("signPoint");
        presenter = new ExchangePresenter(UserCache.getUid(), signPoint, this);
        findView(R.id.address_close).setOnClickListener(this);
        findView(R.id.exchange_btn).setOnClickListener(this);
        findView(R.id.shipping_main).setOnClickListener(this);
        findView(R.id.shipping_box).setOnClickListener(this);
        // regionView is assigned before the load below is started, so the callbacks can write the
        // region label.
        regionView = findTextView(R.id.exchange_region);
        regionView.setOnClickListener(this);
        // The goods id is passed to the presenter. Whatever data comes back arrives through the
        // ShopView methods.
        presenter.loadProductLog(goodsItem.getId());
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_close:
                dismissSelf();
                break;
            case R.id.exchange_region:
                // The currently chosen codes are passed to the region dialog, along with the
                // listener that writes the picks back into the fields.
                RegionDialog.show(activity, provinceCode, cityCode, districtCode, regionListener);
                break;
            case R.id.exchange_btn:
                // The receiver, address, phone and message are read from the inputs at click time.
                // The region values come from the fields.
                presenter.exchangeGoods(goodsItem, getInputText(R.id.exchange_receiver),
                        provinceCode, provinceName, cityCode, cityName, districtCode, districtName,
                        getInputText(R.id.exchange_address), getInputText(R.id.exchange_tel),
                        getInputText(R.id.exchange_message));
                break;
            case R.id.shipping_main:
            case R.id.shipping_box:
                // Taps on the dialog's background containers hide the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0); //强制隐藏键盘
                break;
        }
    }

    /**
     * The province and city callbacks only store their values. The label changes only once a
     * county is chosen.
     */
    private RegionDialog.RegionSelectListener regionListener = new RegionDialog.RegionSelectListener() {
        @Override
        public void onProvinceChosen(String chosenProvinceCode, String chosenProvinceName) {
            provinceName = chosenProvinceName;
            provinceCode = chosenProvinceCode;
        }

        @Override
        public void onCityChosen(String chosenCityCode, String chosenCityName) {
            cityName = chosenCityName;
            cityCode = chosenCityCode;
        }

        @Override
        public void onCountyChosen(String chosenCountyCode, String chosenCountyName) {
            districtName = chosenCountyName;
            districtCode = chosenCountyCode;
            // An empty county name leaves the previous label in place, although the fields have
            // already been overwritten.
            if (!TextUtils.isEmpty(districtName)) {
                regionView.setText(provinceName + " " + cityName + " " + districtName);
            }
        }
    };

    @Override
    protected void onResumeVisible() {
    }

    @Override
    protected void onHidden() {
    }

    @Override
    public void onExchangeSuccess(GoodsItem item) {
        // The success message is shown through showError. The item is then passed on to the host
        // activity, so that activity must implement ShopView or the cast fails.
        showError("兑换成功");
        ((ShopView) activity).onExchangeSuccess(item);
        dismissSelf();
    }

    @Override
    public void showShippingInfo(ShippingInfo info) {
        // Null info leaves the form empty.
        if (info != null) {
            findEditText(R.id.exchange_receiver).setText(info.getReceiver());
            findEditText(R.id.exchange_address).setText(info.getAddress());
            findEditText(R.id.exchange_tel).setText(info.getPhone());
            findEditText(R.id.exchange_message).setText(info.getNote());
            // Saved region values replace anything already picked in the region dialog.
            provinceCode = info.getProvinceCode();
            provinceName = info.getProvinceName();
            cityCode = info.getCityCode();
            cityName = info.getCityName();
            districtName = info.getDistrictName();
            districtCode = info.getDistrictCode();
            if (!TextUtils.isEmpty(districtName)) {
                regionView.setText(provinceName + " " + cityName + " " + districtName);
            }
        }
    }

    @Override
    public void showMallList(List<MallItem> list) {

    }

    @Override
    public void showGoodsList(List<GoodsItem> list) {

    }

    @Override
    public void showProductLog(List<ProductLogItem> logs) {

    }

    @Override
    public void showProductLogMore(List<ProductLogItem> logs) {

    }

    @Override
    public void showPointGoods(List<GoodsItem> list) {

    }

    @Override
    protected void release() {

    }

    @Override
    public boolean isCancelable() {
        // The dialog can always be dismissed by back or by an outside touch.
        return true;
    }
}
