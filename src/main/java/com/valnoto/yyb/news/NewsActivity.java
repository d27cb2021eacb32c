/*
 * Displays one news article. The list item from the intent gives the article id and toolbar title.
 * The full article is fetched from the API, then the bundled HTML asset page is loaded, and the
 * article markup is handed to the page's showMain script once the page finishes. The menu opens
 * the reply list for the same item or a ShareDialog, and activity results are forwarded to that
 * dialog.
 */
package com.valnoto.yyb.news;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.news.replyList.NewsReplyListActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends BaseActivity {

    private WebView webView;
    /**
     * Article summary read from the intent. Its id drives the fetch, and it is passed unchanged to
     * the reply screen.
     */
    private NewsListItem listItem;
    private int type;
    /**
     * Null until the fetch succeeds, and sharing does nothing while it is null.
     */
    private NewsItem newsDetail;
    private Menu menu;
    /**
     * Holds the most recently opened dialog so onActivityResult can forward results to it.
     */
    private ShareDialog shareDialog;

    /**
     * Stores the item and type under the "item" and "type" keys that initViews reads back.
     */
    public static Intent newIntent(Context context, NewsListItem item, int type) {
        Intent intent = new Intent(context, NewsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.simple_webview;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        listItem = (NewsListItem) intent.getSerializableExtra("item");
        type = intent.getIntExtra("type", 0);
        // The menu is usually built after this runs, and onCreateOptionsMenu then applies the same
        // rules. In both places item 1 is set last from is_share, so once the item is known, type
        // 1 effectively only hides item 0.
        if (menu != null) {
            if (type == 1) {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            }
            menu.getItem(1).setVisible(listItem.is_share());
        }
        setTitle2(listItem.getTitle());
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        com.valnoto.yyb.CommonUtils.showLoading(this);
        RetrofitManager.getInstance().getApiService().getNews(listItem.getId()).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel result) throws JSONException {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                // With no obj the indicator still closes, but no page is loaded.
                if (result.obj != null) {
                    // newsDetail is set before setupWebView so that onPageFinished can read it.
                    newsDetail = JSON.parseObject(result.obj.toString(), NewsItem.class);
                    setupWebView(webView);
                }
            }

            @Override
            public void showError(String errorMsg) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(NewsActivity.this, errorMsg);
            }

            @Override
            public void onBusinessError(BaseCallModel errorResult) {
                com.valnoto.yyb.CommonUtils.dismissLoading();
                CommonUtils.showToastIfNotEmpty(NewsActivity.this, errorResult.msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news_reply, menu);
        this.menu = menu;
        // These are the same rules as in initViews, for when the intent has already been read. The
        // null check covers a menu built before listItem is set.
        if (type == 1) {
            this.menu.getItem(0).setVisible(false);
            this.menu.getItem(1).setVisible(true);
        }
        if (listItem != null) {
            this.menu.getItem(1).setVisible(listItem.is_share());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The reply screen reads the news id and title from this same item.
        if (id == R.id.menu_item_reply) {
            Intent intent = new Intent(this, NewsReplyListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", listItem);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.menu_item_share && newsDetail != null) {
            String shareUrl = "";
            // A null or empty share page falls back to the fixed link.
            if (TextUtils.isEmpty(listItem.getSharePage())) {
                shareUrl = "http://g.eqxiu.com/s/HaW5v8Zw";
            } else {
                shareUrl = listItem.getSharePage();
            }
            shareDialog = ShareDialog.newInstance
                    (newsDetail.getTitle(), newsDetail.getSummary(),
                            shareUrl, "");
            shareDialog.showFragment(this, shareDialog);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupWebView(WebView webView) {

        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed because the article reaches the page only through the showMain
        // call.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        String url = "file:///android_asset/html/index.html";

        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CommonUtils.showToastIfNotEmpty(NewsActivity.this, message);
                result.cancel();
                return true;
            }
        });
        webView.setWebViewClient(new NewsWebViewClient());
    }

    /**
     * Reads newsDetail from the activity, so it is attached only after the fetch has succeeded.
     */
    private class NewsWebViewClient extends WebViewClient {
        // Builds the article markup and hands it to the page's showMain script
        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                String display = "";
                // Title and date are HTML-escaped, and String.valueOf turns a null field into the
                // text "null". Content is inserted as raw HTML so its tags render.
                String title = "<div class=\"ub ub-fh\"><div class=\"ub ub-f1 uinn ub-ac ub-pc ulev2\">"
                        + TextUtils.htmlEncode(String.valueOf(newsDetail.getTitle())) + "</div></div>";
                display += title;
                String date = "<div class=\"ub ub-fh\"><div class=\"ub ub-f1 uinn ub-ac ub-pc sc-text ulev-1\">"
                        + TextUtils.htmlEncode(String.valueOf(newsDetail.getDate())) + "</div></div>";
                display += date;
                String content = "<div class=\"ub ub-fh\"><div class=\"ub ub-f1 uinn ub-ver\">"
                        + newsDetail.getContent() + "</div></div>";
                display += content;
                String domain = "http://www.newsportal.example:8088";

                // Encoding keeps quotes and line breaks out of the single-quoted script argument.
                // Spaces become "%20" first, so "a b" reaches the page as "a%2520b" rather than
                // "a+b".
                display = URLEncoder.encode(display.replaceAll(" ", "%20"), "UTF-8");
                // evaluateJavascript exists from KitKat on. Older versions run the same call
                // through a javascript: URL and ignore any result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript("showMain('" + display + "','" + domain + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    view.loadUrl("javascript:showMain('" + display + "','"
                            + domain + "')");
                }

            } catch (Exception e) {
                // Any failure, such as an unsupported encoding or a null newsDetail, is only
                // printed, and the page is left without the article.
                e.printStackTrace();
            }
        }
    }
}
