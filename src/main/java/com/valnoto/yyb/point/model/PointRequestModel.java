/*
 * Wraps five point-shop server calls. Each builds a DataCallback that turns the response into
 * models and passes them to one shared PointRequestCallback. Then it enqueues the Retrofit call
 * through createCallback. The two paged requests pass true and read the page from onDataReceived.
 * The other three pass false and read call.obj in onModelReceived.
 */
package com.valnoto.yyb.point.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

/**
 * 积分功能Model
 */
public class PointRequestModel extends CallbackFactory {

	/**
	 * 商品兑换记录
	 */
	public void loadProductLog(String uid, int pageNo, int pageSize, final PointRequestCallback callback) {
		DataCallback dataCallback = new DataCallback() {
			@Override
			public void onDataReceived(JSONObject obj, JSONObject json) {
				// A page object carries count, totalPage and a "list" array. fastjson's
				// getIntValue gives 0 for a missing key.
				int count = obj.getIntValue("count");
				int totalPage = obj.getIntValue("totalPage");
				List<ProductLogItem> productLogItems = JSON.parseArray(obj.getString("list"), ProductLogItem.class);
				callback.onProductLogLoaded(count, totalPage, productLogItems);
			}

			@Override
			public void onModelReceived(BaseCallModel call) {
			}
		};
		// The service method takes pageSize before pageNo, the reverse of this method's
		// parameters.
		RetrofitManager.getInstance().getApiService().getExchangeLog(uid, pageSize, pageNo)
				.enqueue(createCallback(true, callback, dataCallback));
	}

	/**
	 * 兑换商品
	 */
	public void exchangeGoods(String userId, final GoodsItem goodsItem, String receiver, String provinceId, String province, String cityId, String city,
							  String districtId, String districtName, String address, String phone, String note, final PointRequestCallback callback) {
		DataCallback dataCallback = new DataCallback() {
			@Override
			public void onDataReceived(JSONObject obj, JSONObject json) {}

			@Override
			public void onModelReceived(BaseCallModel call) {
				// The same GoodsItem instance that was sent is handed back, so the caller can
				// update that exact entry.
				callback.onExchangeSuccess(goodsItem);
			}
		};
		RetrofitManager.getInstance().getApiService().exchangeProduct(userId, goodsItem.getId(), receiver, provinceId, province,
				cityId, city, districtId, districtName, address, phone, note).enqueue(createCallback(false, callback, dataCallback));
	}

	/**
	 * 商家列表
	 */
	public void loadMallList(String uid, final PointRequestCallback callback) {
		DataCallback dataCallback = new DataCallback() {
			@Override
			public void onDataReceived(JSONObject obj, JSONObject json) {}

			@Override
			public void onModelReceived(BaseCallModel call) {
				// The response body is read as a bare JSON array of categories.
				List<MallItem> mallItems = JSON.parseArray(call.obj.toString(), MallItem.class);
				callback.onMallLoaded(mallItems);
			}
		};
		RetrofitManager.getInstance().getApiService().getProductList(uid).enqueue(createCallback(false, callback, dataCallback));
	}

	/**
	 * 某商家下商品列表
	 */
	public void loadGoodsList(String typeId, String userId, int pageNo, int pageSize, final PointRequestCallback callback) {
		DataCallback dataCallback = new DataCallback() {
			@Override
			public void onDataReceived(JSONObject obj, JSONObject json) {
				int count = obj.getIntValue("count");
				int totalPage = obj.getIntValue("totalPage");
				List<GoodsItem> goodsList = JSON.parseArray(obj.getString("list"), GoodsItem.class);
				callback.onGoodsLoaded(count, totalPage, goodsList);
			}

			@Override
			public void onModelReceived(BaseCallModel call) {}
		};
		RetrofitManager.getInstance().getApiService().listProductByType(typeId, userId, pageSize, pageNo)
				.enqueue(createCallback(true, callback, dataCallback));
	}

	/**
	 * 兑换的收货地址
	 */
	public void loadShippingInfo(String uid, String productId, final PointRequestCallback callback) {
		DataCallback dataCallback = new DataCallback() {
			@Override
			public void onDataReceived(JSONObject obj, JSONObject json) {}

			@Override
			public void onModelReceived(BaseCallModel call) {
				ShippingInfo shippingInfo = null;
				// An empty body yields a null ShippingInfo, which ShippingAddressDialog treats as
				// "leave the form blank".
				if (call.obj != null)
					shippingInfo = JSON.parseObject(call.obj.toString(), ShippingInfo.class);
				callback.onShippingInfoLoaded(shippingInfo);
			}
		};
		RetrofitManager.getInstance().getApiService().getExchangeContactInfo(uid, productId)
				.enqueue(createCallback(false, callback, dataCallback));
	}

	/**
	 * One interface covers every request here, so a single presenter can implement it and route
	 * each result to its view.
	 */
	public static interface PointRequestCallback extends MessageCallback {

		void onGoodsLoaded(int count, int totalPage, List<GoodsItem> goodsList);

		void onExchangeSuccess(GoodsItem item);

		void onShippingInfoLoaded(ShippingInfo shippingInfo);

		void onMallLoaded(List<MallItem> mallItems);

		void onProductLogLoaded(int count, int totalPage, List<ProductLogItem> productLogItems);
	}
}
