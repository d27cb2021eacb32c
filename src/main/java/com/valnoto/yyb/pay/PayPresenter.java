/*
 * Connects PayActivity to PayApi. Each pay method wraps the user and item id in a PayParamsItem
 * under the key for its item kind and requests a WeChat or Alipay order. One shared callback hides
 * the loading state on every outcome. It then forwards the order to the view to start payment, or
 * reports the error. first is the PayApi and second the view, as set in the constructor.
 */
package com.valnoto.yyb.pay;

import com.valnoto.yyb.framework.base.ValueHolder;

public class PayPresenter extends ValueHolder<PayApi, PayView> {

    private PayApi.PayCallback callback = new PayApi.PayCallback() {
        @Override
        public void onInfo(String infoMsg) {
            second.hideLoading();
        }

        @Override
        public void onWxOrder(BookWXPayItem item) {
            second.hideLoading();
            second.startWxPay(item);
        }

        @Override
        public void onAliOrder(BookPayItem item) {
            second.hideLoading();
            second.startAliPay(item);
        }

        @Override
        public void onError(String message) {
            // Loading is hidden before either branch, so the already-bought path ends it too.
            second.hideLoading();
            // 已购买过则按支付成功处理
            if (message.toString().equals("have_buy_books")) {
                second.onPaySuccess();
                return;
            }
            second.showError(message);
        }
    };

    public PayPresenter(PayView part) {
        setValues(new PayApi(), part);
    }

    /**
     * The six pay methods differ only in the key (bookId, dubbingId or trainId) and the channel;
     * the second parameter is the item id in every one of them.
     */
    public void payBookByWx(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("bookId");
        item.setValue(bookId);
        first.requestWxOrder(item, callback);
    }

    public void payBookByAli(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("bookId");
        item.setValue(bookId);
        first.requestAliOrder(item, callback);
    }

    public void payDubbingByWx(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("dubbingId");
        item.setValue(bookId);
        first.requestWxOrder(item, callback);
    }

    public void payDubbingByAli(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("dubbingId");
        item.setValue(bookId);
        first.requestAliOrder(item, callback);
    }

    public void payTrainByWx(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("trainId");
        item.setValue(bookId);
        first.requestWxOrder(item, callback);
    }

    public void payTrainByAli(String puserId, String bookId) {
        PayParamsItem item = new PayParamsItem();
        item.setPuserId(puserId);
        item.setKey("trainId");
        item.setValue(bookId);
        first.requestAliOrder(item, callback);
    }
}
