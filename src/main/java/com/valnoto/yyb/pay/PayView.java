/*
 * Callbacks PayPresenter uses to start a WeChat or Alipay payment and to report a finished
 * purchase.
 */
package com.valnoto.yyb.pay;

import com.valnoto.yyb.framework.base.UiCallback;

public interface PayView extends UiCallback {

    void onPaySuccess();

    void startAliPay(BookPayItem item);

    void startWxPay(BookWXPayItem item);
}
