/*
 * Shows either a local file or a remote URL in a WebView, configured entirely by the intent extras
 * that createIntent or createIntentWithIds pack and that initViews and isToolbarVisible read back
 * under the same keys. initViews reads the extras, wires the back image and clears the WebView
 * caches. initData then configures the settings and posts the load, so it depends on webView
 * having been assigned first. Leaving by the back image or the back key first sets result code 3
 * carrying the homework ids. PageClient injects a fixed viewport after each page finishes and
 * closes the screen on errors in local mode, while onResume reapplies the requested orientation.
 */
package com.valnoto.yyb.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.homework.student.StudentHomeworkDetailActivity;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.FileUtils;
import com.valnoto.yyb.message.MessageDialog;
import com.valnoto.yyb.message.MessageItem;

/**
 * WebView 页面
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String path;
    private boolean isLocale;
    // 屏幕方向，默认横屏
    private int screenDirection = 0;
    private ImageView backButton;

    /**
     * Builds the launch intent without homework ids, so onApplySuccess passes null for resourceId,
     * homeworkId and detailId, since getStringExtra returns null for missing keys.
     */
    public static Intent createIntent(Context context, String title, String path, boolean isLocale, boolean isShowTitle, int screenDirection) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("isLocale", isLocale);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("screenDirection", screenDirection);
        return intent;
    }

    /**
     * Takes the same extras as createIntent plus three ids that the page itself never uses; they
     * are only echoed back in the result by onApplySuccess.
     */
    public static Intent createIntentWithIds(Context context, String title, String path, boolean isLocale,
                                             boolean isShowTitle, int screenDirection, String homeworkId, String resourceId, String detailId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        intent.putExtra("isLocale", isLocale);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("screenDirection", screenDirection);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("detailId", detailId);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initViews() {
        path = getIntent().getStringExtra("path");
        isLocale = getIntent().getBooleanExtra("isLocale", false);
        // A missing extra falls back to 0, and the value is applied as is by
        // setRequestedOrientation in onResume, so it must be an ActivityInfo orientation constant.
        screenDirection = getIntent().getIntExtra("screenDirection", 0);
        setTitle2(getIntent().getStringExtra("title"));
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish so that the caller receives the ids.
                onApplySuccess();
                finish();
            }
        });

        // Shown only when isShowTitle is false, so a screen without a toolbar still has a way out.
        if(!isToolbarVisible()) {
            backButton.setVisibility(View.VISIBLE);
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new PageClient());

        final LinearLayout web_view_main = ((LinearLayout) findViewById(R.id.web_view_main));
        // The container gets a hardware layer, while initData later puts the WebView itself on a
        // software layer.
        web_view_main.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null);

        // 清理缓存
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        // 应用的cache缓存目录
        getCacheDir().delete();
    }

    /**
     * 将作业相关的id作为结果返回
     */
    private void onApplySuccess() {
        // Only the extras matter here: the intent is handed to setResult as result data with
        // result code 3 and is never started.
        Intent intent = new Intent(this, StudentHomeworkDetailActivity.class);
        intent.putExtra("resourceId", getIntent().getStringExtra("resourceId"));
        intent.putExtra("homeworkId", getIntent().getStringExtra("homeworkId"));
        intent.putExtra("detailId", getIntent().getStringExtra("detailId"));
        setResult(3, intent);
    }

    @Override
    protected void initData() {
        // 禁止WebView中图片或链接的长按保存操作
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true; // true：禁止长按弹出的保存图片等操作框
            }
        });

        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 使用软件层绘制WebView
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 关闭Application Cache
        webView.getSettings().setAppCacheEnabled(false);
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用Cache，只从网络获取数据。
        // 关闭Databases存储
        webView.getSettings().setDatabaseEnabled(false);

        // 本地文件的显示设置
        if(isLocale) {
            // 单列显示内容
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // 支持viewport
            webView.getSettings().setUseWideViewPort(true);
            // 将页面调整到适合WebView的大小
            webView.getSettings().setLoadWithOverviewMode(true);
            // 开启DOM Storage功能
            webView.getSettings().setDomStorageEnabled(true);
        }

        // Posting defers the load to the UI thread's queue until after initData returns; the
        // missing-file dialog is also shown from there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if(isLocale) {
                    // If the file is missing, the screen is forced to portrait, a notice is shown,
                    // and the activity finishes only once that dialog is dismissed.
                    if(FileUtils.exists(path)) {
                        webView.loadUrl(isLocale ? ("file://" + path) : path);
                    } else {// 如果提示：文件不存在，就把该界面设置为竖屏
                        // 设置竖屏，关闭此界面
                        if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                        MessageItem item = new MessageItem();
                        item.setTitle("提示");
                        item.setContent("文件不存在，请重新下载");
                        MessageDialog.showWithListener(WebViewActivity.this, item, new MessageDialog.OnMessageDismissListener() {
                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
                    }
                } else {
                    webView.loadUrl(path);
                }
            }
        });
    }

    @Override
    protected boolean isToolbarVisible() {
        // Defaults to true, so intents without isShowTitle show the toolbar.
        return getIntent().getBooleanExtra("isShowTitle", true);
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and the result
        // must already be in place.
        onApplySuccess();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
        // 设置屏幕方向
        if(getRequestedOrientation() != screenDirection) {
            setRequestedOrientation(screenDirection);
        }
    }

    private class PageClient extends WebViewClient {

        /**
         * Runs for every finished page load and appends a viewport meta tag to the first head
         * element through a javascript: URL, which relies on JavaScript being enabled in initData;
         * the tag fixes the width to the device and disables zooming.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // 进行适配
            webView.loadUrl("javascript:var oMeta = document.createElement('meta');"
                    + "oMeta.name = \"viewport\";"
                    + "oMeta.content = \"width=device-width,initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\";"
                    +"document.getElementsByTagName('head')[0].appendChild(oMeta);");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload also reports failures of subresources, so in local mode any failed
            // resource shows the notice and closes the screen; remote pages keep only the default
            // handling.
            if(isLocale) {
                showError("文件不存在，请重新下载");
                finish();
            }
            super.onReceivedError(view, request, error);
        }
    }

}
