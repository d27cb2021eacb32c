/*
 * Connects the points-mall screen to PointRequestModel. Calls go out through first (the
 * PointRequestModel) and results return to second (the ShopView) through one shared callback.
 * Goods lists and the product log share one set of paging fields. For goods lists, product logs
 * and mall lists, page 1 replaces what is shown and records totals, and later pages are appended.
 * Each goods item is flagged exchangeable by comparing its cost with the balance held in signInfo.
 * A successful exchange deducts the cost from that same balance.
 */
package com.valnoto.yyb.point.model;

import android.text.TextUtils;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.util.List;

public class ExchangePresenter extends ValueHolder<PointRequestModel, ShopView> {
    private int pageSize = 20;
    private int pageNum = 1;
    private int totalCount = 0;
    /**
     * Starts at 1 so that loadNextPage can move to page 2 before any response has arrived.
     */
    private int totalPage = 1;
    private String userId;
    /**
     * Shared balance source: the callbacks and exchangeGoods read it, and onExchangeSuccess lowers
     * it, so it must be non-null before any goods arrive.
     */
    SignPointInfo signInfo;

    /**
     * Single callback for every request, so the branches below decide by the current pageNum, not
     * by which call was made.
     */
    private PointRequestModel.PointRequestCallback callback = new PointRequestModel.PointRequestCallback() {

        @Override
        public void onGoodsLoaded(int totalCount, int totalPage, List<GoodsItem> list) {
            second.hideLoading();
            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    GoodsItem item = list.get(i);
                    // An item is exchangeable when its cost is at most the balance, e.g. cost 500
                    // with balance 400 gives false and cost 400 gives true.
                    item.setCanexchange(item.getPoint() <= signInfo.getUserPoint());
                }
            // Totals are taken only from the first page, and later pages are appended through
            // showPointGoods instead of replacing the list.
            if (pageNum == 1) {
                ExchangePresenter.this.totalCount = totalCount;
                ExchangePresenter.this.totalPage = totalPage;
                second.showGoodsList(list);
            }else {
                second.showPointGoods(list);
            }
        }

        @Override
        public void onExchangeSuccess(GoodsItem item) {
            second.hideLoading();
            // Deducts locally so later affordability checks use the new balance, e.g. 1200 minus
            // 500 leaves 700.
            signInfo.setUserPoint(signInfo.getUserPoint() - item.getPoint());
            second.onExchangeSuccess(item);
        }

        @Override
        public void onShippingInfoLoaded(ShippingInfo info) {
            second.hideLoading();
            second.showShippingInfo(info);
        }

        @Override
        public void onMallLoaded(List<MallItem> list) {
            second.hideLoading();

            if (list != null)
                for (int i = 0; i < list.size(); i++) {
                    // Walks every mall section and its goods, so each section's getGoods() must be
                    // non-null.
                    for (int j = 0; j < list.get(i).getGoods().size(); j++) {
                        GoodsItem item = list.get(i).getGoods().get(j);
                        item.setCanexchange(item.getPoint() <= signInfo.getUserPoint());
                    }
                }
            second.showMallList(list);
        }

        @Override
        public void onProductLogLoaded(int totalCount, int totalPage, List<ProductLogItem> list) {
            second.hideLoading();
            // Reads the same pageNum as the goods list, so paging one list after the other carries
            // the page over.
            if (pageNum == 1) {
                ExchangePresenter.this.totalCount = totalCount;
                ExchangePresenter.this.totalPage = totalPage;
                second.showProductLog(list);
            } else {
                second.showProductLogMore(list);
            }
        }

        @Override
        public void onInfo(String prompt) {
        }

        @Override
        public void onError(String errMsg) {
            second.hideLoading();
            second.showError(errMsg);
        }
    };

    /**
     * Without a type id this pages the product log, while the overload below pages the goods list.
     */
    private void loadPage() {
        first.loadProductLog(userId, pageNum, pageSize, callback);
    }

    private void loadPage(String typeId) {
        first.loadGoodsList(typeId, userId, pageNum, pageSize, callback);
    }

    public ExchangePresenter(String userId, SignPointInfo signInfo,ShopView second) {
        this.userId = userId;
        this.signInfo = signInfo;
        setValues(new PointRequestModel(), second);
    }

    public void loadMallItems() {
        first.loadMallList(userId, callback);
    }

    public void exchangeGoods(GoodsItem item, String receiver, String provinceName, String provinceId, String cityName, String cityId, String areaName, String areaId, String detailAddress, String phone, String remark) {
        // The balance check comes first, so a short balance reports the error before any address
        // validation.
        if (item.getPoint() <= signInfo.getUserPoint()) {

            // Items with a dubbing id skip all address checks and are sent as they are.
            if (!TextUtils.isEmpty(item.getDubbingId())) {//虚拟物品
                first.exchangeGoods(userId, item, receiver, provinceName, provinceId, cityName, cityId, areaName, areaId, detailAddress, phone, remark, callback);
            }else{
                // Checks receiver, address, phone, province, city, then area, stopping at the
                // first failure with its message and sending nothing.
                if (TextUtils.isEmpty(receiver)) {
                    second.showError("请输入收货人");
                    return;
                }
                if (TextUtils.isEmpty(detailAddress)) {
                    second.showError("请输入收货地址");
                    return;
                }
                if (!CommonUtils.isPhoneNumber(phone)) {
                    second.showError("请输入正确的电话号码");
                    return;
                }
                if (TextUtils.isEmpty(provinceName)) {
                    second.showError("请选择省份");
                    return;
                }
                if (TextUtils.isEmpty(cityName)) {
                    second.showError("请选择城市");
                    return;
                }
                if (TextUtils.isEmpty(areaName)) {
                    second.showError("请选择地区");
                    return;
                }
                first.exchangeGoods(userId, item, receiver, provinceName, provinceId, cityName, cityId, areaName, areaId, detailAddress, phone, remark, callback);
            }
        } else
            second.showError("积分不足");
    }

    public void refresh(String typeId) {
        pageNum = 1;
        loadPage(typeId);
    }

    public void reload() {
        pageNum = 1;
        loadPage();
    }

    public void loadNextPage(String typeId) {
        // Clamps the page at one past the last, e.g. totalPage 3: page 3 becomes 4, and calling
        // again gives 5, which is reset to 4. The request is still sent for that page.
        if (++pageNum > totalPage) {
            pageNum = totalPage + 1;
        }
        loadPage(typeId);
    }

    public void loadNextPageAll() {
        if (++pageNum > totalPage) {
            pageNum = totalPage + 1;
        }
        loadPage();
    }

    /**
     * Despite the name, this shows loading and requests shipping info for the order, and the reply
     * arrives in onShippingInfoLoaded.
     */
    public void loadProductLog(String orderId) {
        second.showLoading();
        first.loadShippingInfo(userId, orderId, callback);
    }
}
