/*
 * Defines the callbacks for shop screens: the exchange result, the shipping address, categories,
 * goods lists and exchange history. ShippingAddressDialog implements it and also needs its host
 * activity to implement it.
 */
package com.valnoto.yyb.point.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ShopView extends UiCallback {

	void onExchangeSuccess(GoodsItem item);

	/**
	 * 兑换的收货地址
	 */
	void showShippingInfo(ShippingInfo info);

	/**
	 * 商家列表
	 */
	void showMallList(List<MallItem> mallItemList);

	/**
	 * 某商家下商品列表
	 */
	void showGoodsList(List<GoodsItem> goodsList);

	/**
	 * 可兑换的商品列表
	 */
	void showPointGoods(List<GoodsItem> goodsList);

	/**
	 * 商品兑换列表
	 */
	void showProductLog(List<ProductLogItem> productLogItems);

	/**
	 * 商品兑换更多列表
	 */
	void showProductLogMore(List<ProductLogItem> productLogItems);

}
