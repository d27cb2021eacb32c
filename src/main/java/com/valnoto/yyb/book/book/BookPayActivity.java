/*
 * Lets the user pay for one book with Alipay or WeChat Pay and returns result code 2001 with a
 * "success" extra once the purchase is confirmed. initViews reads the BookInfoItem from the "item"
 * extra, shows its image, name and price, and registers a receiver for the WeChat completion
 * broadcast. The pay button sends puserId and bookId to the server. The Alipay path runs PayTask
 * on a worker thread and hands the result map to handler on the main thread, while the WeChat path
 * sends a PayReq and waits for the broadcast. A server reply of "have_buy_books" on either path is
 * treated as success.
 */
package com.valnoto.yyb.book.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valnoto.yyb.App;
import com.valnoto.yyb.CommonUtils;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.dubbing.model.DubbingDownloadModel;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.pay.BookPayItem;
import com.valnoto.yyb.pay.BookWXPayItem;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookPayActivity extends BaseActivity {

    /**
     * Read once in initViews; both payment requests send its id.
     */
    private BookInfoItem bookInfo;

    private ImageView payBookImage;
    private TextView bookNameView;
    private TextView priceView;

    private RadioButton alipayRadio, wechatRadio;
    private LinearLayout alipayButton, wechatButton;
    private Button payButton;

    /**
     * Sends the PayReq built in onNoticeRemoved; whether WeChat is installed is checked through
     * App.wxApi.
     */
    private IWXAPI wxApi;

    /**
     * Closes the screen as paid when the WeChat completion broadcast arrives; it is registered at
     * the end of initViews.
     */
    private BroadcastReceiver payResultReceiver;

    /**
     * Only its parsePayItem is used here, to turn the WeChat order JSON into a BookWXPayItem.
     */
    private DubbingDownloadModel payModel;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_book_pay;
    }

    @Override
    protected void initViews() {

        // The caller must put a BookInfoItem under "item"; without it bookInfo is null and the
        // next line throws.
        bookInfo = (BookInfoItem) getIntent().getSerializableExtra("item");
        setTitle2(bookInfo.getName());

        payBookImage = (ImageView) findViewById(R.id.pay_book_image);
        bookNameView = (TextView) findViewById(R.id.pay_title);
        priceView = (TextView) findViewById(R.id.pay_price);

        alipayRadio = (RadioButton) findViewById(R.id.rb_zfb);
        wechatRadio = (RadioButton) findViewById(R.id.rb_wx);

        alipayRadio.setOnClickListener(this);
        wechatRadio.setOnClickListener(this);

        alipayButton = (LinearLayout) findViewById(R.id.pay_btn_ali);
        wechatButton = (LinearLayout) findViewById(R.id.pay_btn_wx);

        alipayButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);

        payButton = (Button) findViewById(R.id.btn_pay);
        payButton.setOnClickListener(this);

        ImageLoader2.loadImage(payBookImage, bookInfo.getImage());
        bookNameView.setText(bookInfo.getName());
        // Concatenating the double price gives text such as "¥12.5" for 12.5 and "¥10.0" for 10.
        priceView.setText("¥" + bookInfo.getPayMoney());

        payModel = new DubbingDownloadModel(this);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        IntentFilter filter = new IntentFilter("com.valnoto.yyb.after_weixin_pay_finish");
        // Checks the action again even though the filter already admits only this action, then
        // finishes with success without asking the server again.
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.valnoto.yyb.after_weixin_pay_finish".equals(intent.getAction())) {
                    finishWithSuccess();
                }
            }
        };

        TextView earningPriceTextView = getTextView(R.id.pay_original);
        // Draws the pay_original text with a strike-through line.
        earningPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        // Registered only after the receiver object exists, so a broadcast arriving during setup
        // still reaches finishWithSuccess.
        registerReceiver(payResultReceiver, filter);
    }

    /**
     * All setup happens in initViews, so nothing is loaded here.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // The two RadioButtons are kept mutually exclusive by hand. Tapping one radio clears the
        // other, and tapping either surrounding row checks its own radio and clears the other.
        switch (v.getId()) {
            case R.id.rb_zfb:
                wechatRadio.setChecked(false);
                break;
            case R.id.rb_wx:
                alipayRadio.setChecked(false);
                break;
            case R.id.pay_btn_ali:
                alipayRadio.setChecked(true);
                wechatRadio.setChecked(false);
                break;
            case R.id.pay_btn_wx:
                alipayRadio.setChecked(false);
                wechatRadio.setChecked(true);
                break;
            case R.id.btn_pay:
                // WeChat is tested first, so if both radios were somehow checked WeChat would win.
                // With neither checked, the user only gets a toast asking them to choose.
                if (wechatRadio.isChecked()) {
                    //微信支付
                    onNoticeRemoved();
                } else if (alipayRadio.isChecked()) {
                    //支付宝支付
                    onApplySuccess();
                } else {
                    //请选择支付方式
                    com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, "请选择支付方式");
                }
                break;
            default:
                break;


        }
    }

    /**
     * Alipay path: asks the server for a signed order for this user and book, then hands it to the
     * Alipay SDK. The loading indicator is dismissed in every callback and in the JSONException
     * branch, so each outcome leaves the screen usable.
     */
    private void onApplySuccess() {
        CommonUtils.showLoading(this);
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("puserId", UserCache.getUid());
            jobj.put("bookId", bookInfo.getId());
            RetrofitManager.getInstance().getApiService().addAlipayCurrency(jobj.toString()).enqueue(new HttpCallback<JSONObject>() {
                @Override
                public void onSuccess(BaseCallModel result) {
                    CommonUtils.dismissLoading();

                    // The order is parsed from result.obj with fastjson. If parsing yields null,
                    // nothing further happens and the user stays on this screen.
                    final BookPayItem payItem = JSON.parseObject(result.obj.toString(), BookPayItem.class);
                    if (payItem != null) {
                        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its
                        // result map is posted to handler with what=1 rather than touching views
                        // from that thread.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(BookPayActivity.this);
                                Map<String, String> result = alipay.payV2(payItem.getOrderSignInfo(), true);

                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }

                }

                @Override
                public void showError(String error) {
                    CommonUtils.dismissLoading();
                    com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, error);
                }

                @Override
                public void onBusinessError(BaseCallModel model) {
                    CommonUtils.dismissLoading();
                    // "have_buy_books" means the book is already owned. It is routed through
                    // handler as what=2, which ends the screen as a success instead of showing an
                    // error.
                    if (model.msg.toString().equals("have_buy_books")) {
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, model.msg);
                    }
                }
            });
        } catch (JSONException e) {
            CommonUtils.dismissLoading();
            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, e.getMessage());
        }
    }

    /**
     * Created during field initialisation on the main thread, so it binds to that thread's Looper
     * and its messages run where views may be touched. what=1 carries the Alipay result map;
     * what=2 means the book was already bought.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Map<String, String> resultMap = (Map<String, String>) msg.obj;
                    // Only the resultStatus entry is read. "9000" finishes with success, and
                    // "4000", "6001" and "6002" each show their own toast. Any other status, for
                    // example "8000", leaves the screen open with no message.
                    String resultStatus = resultMap.get("resultStatus");
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, "支付成功");
                        finishWithSuccess();
                    } else {
                        if (TextUtils.equals(resultStatus, "4000")) {
                            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, "系统异常");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, "支付取消");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, "网络连接出错");
                        }
                    }
                    break;
                case 2:
                    //您已购买
                    finishWithSuccess();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns the launching Intent itself, with success=true added, as the result data under code
     * 2001. Called for Alipay status 9000, for the have_buy_books reply and from the WeChat
     * broadcast.
     */
    private void finishWithSuccess() {
        setResult(2001, getIntent().putExtra("success", true));
        finish();
    }

    /**
     * WeChat path: stops with a toast if WeChat is not installed; otherwise it asks the server for
     * prepay data for this user and book and sends it to WeChat. The payment outcome is not seen
     * in this method; it arrives later through payResultReceiver.
     */
    private void onNoticeRemoved() {
        if (!App.wxApi.isWXAppInstalled()) {
            com.valnoto.yyb.framework.utils.CommonUtils.showToastByResId(this, R.string.not_install_weixin);
        } else {
            CommonUtils.showLoading(this);
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("puserId", UserCache.getUid());
                jobj.put("bookId", bookInfo.getId());
                RetrofitManager.getInstance().getApiService().addWxpayCurrency(jobj.toString()).enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel result) {
                        CommonUtils.dismissLoading();
                        try {
                            // Copies each signed field from the server reply into the PayReq
                            // unchanged. A malformed reply raises JSONException and is shown to
                            // the user as a toast.
                            BookWXPayItem wxPayItem = payModel.parsePayItem(result.obj.toString());
                            PayReq request = new PayReq();
                            request.appId = wxPayItem.getAppid();
                            request.partnerId = wxPayItem.getPartnerid();
                            request.prepayId = wxPayItem.getPrepayid();
                            request.packageValue = wxPayItem.getmPackage();
                            request.nonceStr = wxPayItem.getNoncestr();
                            request.timeStamp = wxPayItem.getTimestamp();
                            request.sign = wxPayItem.getSign();

                            // sendReq only hands the request to WeChat, so the screen stays open
                            // until the completion broadcast arrives.
                            wxApi.sendReq(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void showError(String error) {
                        CommonUtils.dismissLoading();
                        com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, error);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        CommonUtils.dismissLoading();
                        // Same already-purchased handling as the Alipay path: the screen closes as
                        // a success.
                        if (model.msg.toString().equals("have_buy_books")) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(BookPayActivity.this, model.msg.toString());
                        }
                    }
                });
            } catch (JSONException e) {
                CommonUtils.dismissLoading();
                com.valnoto.yyb.framework.utils.CommonUtils.showToastIfNotEmpty(this, e.getMessage());
            }
        }
    }

}
