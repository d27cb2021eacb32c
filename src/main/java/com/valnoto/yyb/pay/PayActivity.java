/*
 * Shows a purchase screen for a book, dubbing or training item and lets the user pay through
 * WeChat or Alipay. createIntent packs the item into extras, and initViews reads them back, fills
 * the screen and registers a receiver for the WeChat completion broadcast. Tapping the pay button
 * asks PayPresenter for a server order on the chosen channel. The presenter then calls startWxPay
 * or startAliPay through PayView. Both channels end in onPaySuccess, which loads points for some
 * types, sets the activity result and closes the screen.
 */
package com.valnoto.yyb.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.point.model.PointRuleEnum;

import java.util.Map;

public class PayActivity extends BaseActivity<PayPresenter> implements PayView {

    /**
     * Stays null when initViews rejects the extras, which is why onDestroy checks it before
     * unregistering.
     */
    private BroadcastReceiver payResultReceiver;
    private IWXAPI wxApi;

    // 购书--0 配音--1 培训--2
    private int payType = -1;

    private String payId = "";

    /**
     * The type must be 0, 1 or 2 to match payType; price and originalPrice are shown as given
     * after a ¥ sign.
     */
    public static Intent createIntent(Context context, int type, String id,
                                      String title, String price, String originalPrice, String imgUrl) {
        Intent intent = new Intent(context, PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("payType", type);
        bundle.putString("id", id);
        bundle.putString("title", title);
        bundle.putSerializable("price", price);
        bundle.putSerializable("originalPrice", originalPrice);
        bundle.putSerializable("imageUrl", imgUrl);
        intent.putExtras(bundle);
        return intent;
    }


    /**
     * Reached from the Alipay task, the WeChat broadcast and the presenter's already-bought case.
     * A book (0) returns 2001 and dubbing (1) returns 2003, each after loading its point rule.
     * Training (2) and any other type fall to the default and return 2001 with no point rule. The
     * launching intent is reused as result data with success=true.
     */
    @Override
    public void onPaySuccess() {
        int resultCode = 2001;
        switch (payType) {
            case 0:
                loadPointRule(PointRuleEnum.eBuyBook);
                break;
            case 1:
                loadPointRule(PointRuleEnum.eBuyPictureBook);
                resultCode = 2003;
                break;
            default:
                break;
        }
        setResult(resultCode, getIntent().putExtra("success", true));
        finish();
    }

    /**
     * payV2 blocks, so the order is paid on an AsyncTask and the result is handled in
     * onPostExecute on the UI thread.
     */
    @Override
    public void startAliPay(BookPayItem item) {
        AliPayTask payTask = new AliPayTask(this);
        payTask.execute(item);
    }

    /**
     * Copies the server's WeChat order fields one to one into a PayReq and hands it to the WeChat
     * app. The outcome arrives later as the broadcast registered in initViews, not as a return
     * value.
     */
    @Override
    public void startWxPay(BookWXPayItem item) {
        PayReq bookPayItem = new PayReq();
        bookPayItem.appId = item.getAppid();
        bookPayItem.partnerId = item.getPartnerid();
        bookPayItem.prepayId = item.getPrepayid();
        bookPayItem.packageValue = item.getmPackage();
        bookPayItem.nonceStr = item.getNoncestr();
        bookPayItem.timeStamp = item.getTimestamp();
        bookPayItem.sign = item.getSign();
        wxApi.sendReq(bookPayItem);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_pay;
    }

    /**
     * Creates the presenter and the WeChat API first. The screen, click listeners and receiver are
     * set up only when both a payType and a non-empty id arrived; otherwise a toast is shown and
     * the buttons get no listeners.
     */
    @Override
    protected void initViews() {
        Intent intent = getIntent();
        presenter = new PayPresenter(this);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        payType = intent.getIntExtra("payType", -1);
        payId = intent.getStringExtra("id");
        if (payType != -1 && payId.length() != 0) {
            ImageLoader2.loadImage(
                    getImageView(R.id.pay_book_image),
                    intent.getStringExtra("imageUrl"));
            getTextView(R.id.pay_title).setText(intent.getStringExtra("title"));
            getTextView(R.id.pay_price).setText("¥" + intent.getStringExtra("price"));
            getTextView(R.id.pay_original).setText("¥" + intent.getStringExtra("originalPrice"));
            // setFlags replaces all paint flags, so anti-aliasing is set again together with the
            // strike-through on the original price.
            getTextView(R.id.pay_original).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            switch (payType) {
                case 0:
                    getTextView(R.id.pay_tip).setText(getResources().getString(R.string.pay_tip));
                    break;
                case 1:
                    getTextView(R.id.pay_tip).setText(getResources().getString(R.string.dubbing_pay_tip));
                    break;
                case 2:
                    getTextView(R.id.pay_tip).setText(getResources().getString(R.string.train_pay_tip));
                    break;
            }
            getLinearLayout(R.id.pay_btn_ali).setOnClickListener(this);
            getLinearLayout(R.id.pay_btn_wx).setOnClickListener(this);
            getButton(R.id.btn_pay).setOnClickListener(this);
            getRadioButton(R.id.rb_wx).setOnClickListener(this);
            getRadioButton(R.id.rb_zfb).setOnClickListener(this);
            // 创建微信支付完成的广播
            IntentFilter intentFilter = new IntentFilter("com.valnoto.yyb.after_weixin_pay_finish");
            // Reacts only to this action and treats it as success; the sender decides when the
            // WeChat payment counts as finished.
            payResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("com.valnoto.yyb.after_weixin_pay_finish".equals(action)) {
                        onPaySuccess();
                    }
                }
            };
            registerReceiver(payResultReceiver, intentFilter);
        } else {
            CommonUtils.showToastIfNotEmpty(this, "获取支付信息异常~");
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * The two radio buttons are kept exclusive by hand: tapping a row checks its button and clears
     * the other, and tapping a button directly clears the other one. The pay button dispatches on
     * the checked channel and on payType, so a payType outside 0–2 sends no request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_btn_ali:
                getRadioButton(R.id.rb_zfb).setChecked(true);
                getRadioButton(R.id.rb_wx).setChecked(false);
                break;
            case R.id.rb_zfb:
                getRadioButton(R.id.rb_wx).setChecked(false);
                break;
            case R.id.pay_btn_wx:
                getRadioButton(R.id.rb_wx).setChecked(true);
                getRadioButton(R.id.rb_zfb).setChecked(false);
                break;
            case R.id.rb_wx:
                getRadioButton(R.id.rb_zfb).setChecked(false);
                break;
            case R.id.btn_pay:
                if (getRadioButton(R.id.rb_wx).isChecked()) {
                    // Checks installation through the App-wide WeChat API, not this activity's
                    // wxApi, and stops before any order is requested.
                    if (!App.wxApi.isWXAppInstalled()) {
                        CommonUtils.showToastByResId(this, R.string.not_install_weixin);
                        break;
                    }
                    switch (payType) {
                        case 0:
                            presenter.payBookByWx(UserCache.getUid(), payId);
                            break;
                        case 1:
                            presenter.payDubbingByWx(UserCache.getUid(), payId);
                            break;
                        case 2:
                            presenter.payTrainByWx(UserCache.getUid(), payId);
                            break;
                    }
                } else if (getRadioButton(R.id.rb_zfb).isChecked()) {
                    switch (payType) {
                        case 0:
                            presenter.payBookByAli(UserCache.getUid(), payId);
                            break;
                        case 1:
                            presenter.payDubbingByAli(UserCache.getUid(), payId);
                            break;
                        case 2:
                            presenter.payTrainByAli(UserCache.getUid(), payId);
                            break;
                    }
                } else {
                    CommonUtils.showToastIfNotEmpty(this, "请选择支付方式");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (payResultReceiver != null) {
            unregisterReceiver(payResultReceiver);
        }
        super.onDestroy();
    }

    /**
     * Runs the Alipay payment off the main thread and calls the outer onPaySuccess when the status
     * reports success.
     */
    private class AliPayTask extends AsyncTask<BookPayItem, Void, Map<String, String>> {

        private Activity activity;

        public AliPayTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected Map<String, String> doInBackground(BookPayItem... params) {
            PayTask task = new PayTask(activity);
            return task.payV2(params[0].getOrderSignInfo(), true);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            try {
                if (result != null) {
                    // Only the four listed statuses show a toast, and only the first calls
                    // onPaySuccess; any other status is ignored without a message.
                    String status = result.get("resultStatus");	// 获取这次支付的状态
                    // 支付成功
                    if (TextUtils.equals(status, "9000")) {
                        CommonUtils.showToastIfNotEmpty(activity, "支付成功");
                        onPaySuccess();
                    } else if (TextUtils.equals(status, "4000")) {
                        CommonUtils.showToastIfNotEmpty(activity, "系统异常");
                    } else if (TextUtils.equals(status, "6001")) {
                        CommonUtils.showToastIfNotEmpty(activity, "支付取消");
                    } else if (TextUtils.equals(status, "6002")) {
                        CommonUtils.showToastIfNotEmpty(activity, "网络连接出错");
                    }
                } else {
                    Log.e("PAY_Ali", "异常：获取支付结果为空");
                    CommonUtils.showLongToast(activity, "异常：获取支付结果为空");
                }
            } catch (Exception e) {
                // An exception while reading the result is logged and shown as a long toast.
                Log.e("PAY_Ali", "异常：" + e.getMessage());
                CommonUtils.showLongToast(activity, "异常：" + e.getMessage());
            }
            super.onPostExecute(result);
        }
    }
}
