/*
 * Bottom sheet that shares a link to a WeChat chat, the WeChat timeline, QQ or Qzone. initView
 * reads the factory arguments, and each button in onClick routes to shareToWeChat or shareToQq.
 * The WeChat path first gets a 120×120 thumbnail from the image URL or the bundled icon.
 * sendWebpage then builds one cached message, as a video object when shareType is 0 and a webpage
 * object otherwise. QQ results come back through onActivityResult into QqShareListener, while
 * WeChat results arrive as a broadcast handled by the receiver that onStart registers only when a
 * listener was supplied.
 */
package com.valnoto.yyb.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valnoto.yyb.App;
import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseDialogFragment;
import com.valnoto.yyb.framework.utils.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ShareDialog extends BaseDialogFragment {

    /**
     * These defaults are overwritten in initView whenever arguments exist.
     */
    private String shareTitle = "";
    private String shareSummary = "快来给我点赞！";
    private String shareTargetUrl = "";
    private String shareImageUrl = "";
    /**
     * Scaled 120×120 WeChat thumbnail. After the first send it is compressed into wxMessage and
     * recycled, but it stays non-null, so later WeChat shares skip loading.
     */
    private Bitmap thumbnail;

    /**
     * Used only by the QQ path when no image URL was given.
     */
    private String defaultShareImageUrl = "http://static.example/app_download/icon_90.png";

    /**
     * Built on the first WeChat send and reused afterwards for both chat and timeline, so the
     * recycled thumbnail is never compressed again.
     */
    private WXMediaMessage wxMessage;
    /**
     * Set when the WeChat broadcast reports code 0; onStart checks it to close the dialog.
     */
    private boolean weixinShareDone = false;
    /**
     * Optional caller callback. QQ results are forwarded to it, and its presence is what makes
     * onStart register the WeChat result receiver.
     */
    public IUiListener shareListener;
    /**
     * 0 sends WeChat shares as a video object and any other value as a webpage; it is read from
     * the arguments with 0 as the default.
     */
    private int shareType = 0;

    /**
     * Created at most once per instance in onStart and unregistered in release.
     */
    private BroadcastReceiver shareReceiver;

    //activity 调的

    public static ShareDialog newInstance(Activity activity, String title, String summary, String shareUrl, String imageUrl, int shareType) {
        // Unlike the other factories, this one shows the dialog in the given activity right away
        // and is the only one that stores shareType.
        ShareDialog shareFragment = new ShareDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("summary", summary);
        args.putString("shareUrl", shareUrl);
        args.putString("imageUrl", imageUrl);
        args.putInt("shareType",shareType);
        shareFragment.setArguments(args);

        shareFragment.showFragment(activity, shareFragment);//活动中直接show
        return shareFragment;
    }

    /**
     * Returns an unshown dialog without a listener; shareType stays 0, so WeChat shares go out as
     * video.
     */
    public static ShareDialog newInstance(String title, String summary, String shareUrl, String imageUrl) {
        ShareDialog shareFragment = new ShareDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("summary", summary);
        args.putString("shareUrl", shareUrl);
        args.putString("imageUrl", imageUrl);
        shareFragment.setArguments(args);

        return shareFragment;
    }

    public static ShareDialog newInstanceWithListener(String title, String summary, String shareUrl, String imageUrl, IUiListener listener) {
        ShareDialog shareFragment = new ShareDialog();
        // The listener is set on the field and is not put in the arguments bundle.
        shareFragment.shareListener = listener;

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("summary", summary);
        args.putString("shareUrl", shareUrl);
        args.putString("imageUrl", imageUrl);
        shareFragment.setArguments(args);

        return shareFragment;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by the epoch millis; a null type yields the millis alone.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * timeline 0 targets a WeChat chat and any other value the timeline. The method stops with a
     * toast if WeChat is not installed; otherwise it makes sure a thumbnail exists, then calls
     * sendWebpage either directly or from the image loader callback.
     */
    private void shareToWeChat(final int timeline) {

        if (!App.wxApi.isWXAppInstalled()) {
            CommonUtils.showToastByResId(getActivity(), R.string.not_install_weixin);
            return;
        }

        // A thumbnail left over from an earlier share skips the download.
        if (thumbnail != null) {
            sendWebpage(timeline);
        } else if (!TextUtils.isEmpty(shareImageUrl)) {
            ImageLoader.getInstance().loadImage(shareImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // createScaledBitmap can return the source itself when it is already 120×120,
                    // so the source is recycled only when a distinct copy came back.
                    thumbnail = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                    if (thumbnail != bitmap) {
                        bitmap.recycle();
                    }

                    sendWebpage(timeline);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On a failed download the bundled share icon is scaled and used instead, so a
                    // share is still sent.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
                    thumbnail = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                    if (thumbnail != bmp) {
                        bmp.recycle();
                    }

                    sendWebpage(timeline);
                }

                // A cancelled load sends nothing and leaves thumbnail null.
                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } else {
            // With neither a thumbnail nor an image URL, the bundled icon is used directly, with
            // the same scale-and-recycle step.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
            thumbnail = Bitmap.createScaledBitmap(bmp, 120, 120, true);
            if (thumbnail != bmp) {
                bmp.recycle();
            }

            sendWebpage(timeline);
        }
    }

    /**
     * Builds the QQ share bundle from the same title, summary and link. Qzone differs only in
     * taking the image as a list and in omitting the app name, and both calls report through a new
     * QqShareListener.
     */
    private void shareToQq(boolean shareToZone) {
        // When the session is valid but no open id is known, a toast is shown, yet the method goes
        // on and the share request below is still sent.
        if (App.tencent.isSessionValid() && App.tencent.getOpenId() == null) {
            CommonUtils.showToastByResId(getActivity(), R.string.not_install_qq);
        }

        Bundle params = new Bundle();
        if (!shareToZone) {
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareSummary);
            params.putString("targetUrl", shareTargetUrl);
            // QQ takes the image by URL, so an empty image URL falls back to the fixed default
            // address rather than the bundled icon WeChat uses.
            params.putString("imageUrl", TextUtils.isEmpty(shareImageUrl) ? defaultShareImageUrl : shareImageUrl);
            params.putString("appName", getResources().getString(R.string.app_name));
            App.tencent.shareToQQ(getActivity(), params, new QqShareListener());
        } else {
            //分享类型
            params.putInt("req_type", 1);
            params.putString("title", shareTitle);
            params.putString("summary", shareSummary);
            params.putString("targetUrl", shareTargetUrl);
            // Qzone expects a list of image URLs, here always holding exactly one entry.
            ArrayList<String> imgUrls = new ArrayList<String>();
            imgUrls.add(TextUtils.isEmpty(shareImageUrl) ? defaultShareImageUrl : shareImageUrl);
            params.putStringArrayList("imageUrl", imgUrls);
            App.tencent.shareToQzone(getActivity(), params, new QqShareListener());
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns the bytes. With needRecycle true the
     * bitmap is recycled right after compression, so the caller must not draw or compress it
     * again.
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Needs thumbnail to be set while wxMessage is still null. With shareType 0 the work goes to
     * sendVideo; otherwise a webpage object wraps the target URL.
     */
    private void sendWebpage(final int timeline) {
        if (shareType == 0) {
            sendVideo(timeline);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareTargetUrl;

            if (wxMessage == null) {
                wxMessage = new WXMediaMessage(webpage);
                wxMessage.title = shareTitle;
                wxMessage.description = shareSummary;
                wxMessage.thumbData = bmpToByteArray(thumbnail, true);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = this.buildTransaction("webpage");
            req.message = wxMessage;
            // The friend button passes 0 and gets WXSceneSession; the timeline button passes 1 and
            // gets WXSceneTimeline.
            req.scene = timeline == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

            App.wxApi.sendReq(req);
        }
    }

    /**
     * Same flow as the webpage branch, but the target URL goes into the video object's videoUrl;
     * the transaction tag is still "webpage".
     */
    private void sendVideo(final int timeline) {
        WXVideoObject webpage = new WXVideoObject();
        webpage.videoUrl = shareTargetUrl;

        if (wxMessage == null) {
            wxMessage = new WXMediaMessage(webpage);
            wxMessage.title = shareTitle;
            wxMessage.description = shareSummary;
            wxMessage.thumbData = bmpToByteArray(thumbnail, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = wxMessage;
        req.scene = timeline == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        App.wxApi.sendReq(req);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share;
    }

    @Override
    protected void initView(View v) {
        // Arguments replace the field defaults, so a missing key sets that field to null,
        // including the default summary.
        Bundle bundle = getArguments();
        if (bundle != null) {
            shareTitle = bundle.getString("title");
            shareSummary = bundle.getString("summary");
            shareTargetUrl = bundle.getString("shareUrl");
            shareImageUrl = bundle.getString("imageUrl");
            if (!TextUtils.isEmpty(shareTargetUrl) && !shareTargetUrl.startsWith("http://") && !shareTargetUrl.startsWith("https://")) {
                shareTargetUrl = "http://" + shareTargetUrl;
            }
            shareType=bundle.getInt("shareType",0);
        }

        findView(R.id.share_btn_cancel).setOnClickListener(this);
        findView(R.id.weichat_friend).setOnClickListener(this);
        findView(R.id.weichat_timeline).setOnClickListener(this);
        findView(R.id.qq).setOnClickListener(this);
        findView(R.id.qzone).setOnClickListener(this);
    }

    @Override
    public boolean shouldShowTitle() {
        return true;
    }

    @Override
    public int getAnimStyle() {
        return R.style.dialogUpDownAnim;
    }

    @Override
    public void resizeDialog() {
        // Pins the window to the bottom edge at full screen width.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void onResumeVisible() {

    }

    @Override
    protected void onHidden() {

    }

    @Override
    protected void release() {
        // Unregisters only when onStart created a receiver, which happens only when a listener was
        // supplied.
        if (shareReceiver != null) {
            getActivity().unregisterReceiver(shareReceiver);
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the QQ activity result to the Tencent SDK, which reports through a fresh
        // QqShareListener to the same toasts and caller callback.
        IUiListener qListener = new QqShareListener();
        Tencent.onActivityResultData(requestCode, resultCode, data, qListener);
    }

    /**
     * Shows a toast for each QQ outcome and forwards it to shareListener when one is set; only
     * success closes the dialog.
     */
    private class QqShareListener implements IUiListener {
        @Override
        public void onCancel() {
            CommonUtils.showToastIfNotEmpty(getActivity(), "分享取消");
            if (shareListener != null) {
                shareListener.onCancel();
            }
        }

        @Override
        public void onComplete(final Object response) {
            CommonUtils.showToastIfNotEmpty(getActivity(), "分享成功");

            // The dialog is dismissed before the caller hears of the success.
            dismissSelf();

            if (shareListener != null) {
                shareListener.onComplete(response);
            }
        }

        @Override
        public void onError(final UiError uiError) {
            Log.e("QQShare", uiError.errorCode + "-" + uiError.errorMessage + ";" + uiError.errorDetail);
            CommonUtils.showToastIfNotEmpty(getActivity(), "分享出错");
            if (shareListener != null) {
                shareListener.onError(uiError);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The friend and timeline buttons pass 0 and 1 to shareToWeChat; the QQ and Qzone buttons
        // pass false and true to shareToQq.
        switch (v.getId()) {
            case R.id.share_btn_cancel:
                dismissSelf();
                break;
            case R.id.weichat_friend:
                shareToWeChat(0);
                break;
            case R.id.weichat_timeline:
                shareToWeChat(1);
                break;
            case R.id.qq:
                shareToQq(false);
                break;
            case R.id.qzone:
                shareToQq(true);
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the bottom dialog style; because isCancelable returns true, a touch outside closes
        // it.
        Dialog dlg = new Dialog(getActivity(), R.style.BottomDialog);
        dlg.setCanceledOnTouchOutside(isCancelable());
        return dlg;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered once per instance and only when a caller listener exists, because its
        // callbacks call that listener directly.
        if (shareListener != null && shareReceiver == null) {
            IntentFilter filter = new IntentFilter("com.valnoto.yyb.after_weixin_SHARE_finish");
            shareReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if ("com.valnoto.yyb.after_weixin_SHARE_finish".equals(intent.getAction())) {
                        // A missing code reads as 1, which matches neither case and is ignored; 0
                        // counts as success and -2 as a cancel.
                        final int code = intent.getIntExtra("weixin_code", 1);
                        switch (code) {
                            case 0:
                                shareListener.onComplete(null);
                                weixinShareDone = true;
                                break;
                            case -2:
                                shareListener.onCancel();
                                break;
                        }
                    }
                }
            };
            // The permission argument limits senders to apps that hold that permission.
            getActivity().registerReceiver(shareReceiver, filter, "com.valnoto.yyb.permission.WEIXIN_RESULT", null);
        }

        // On the first onStart after a successful WeChat broadcast, the dialog closes itself.
        if (weixinShareDone) {
            dismissSelf();
        }
    }
}
