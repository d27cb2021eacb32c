package com.valnoto.yyb.news;

import android.webkit.WebView;
import android.widget.EditText;

import com.valnoto.yyb.R;
import com.valnoto.yyb.base.ShareDialog;
import com.valnoto.yyb.expand.MediaShopTest;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.main.find.FindFragment;
import com.valnoto.yyb.news.replyList.NewsReplyListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G8: a news article and its replies.
 */
public class NewsTest extends MediaShopTest {
    private static final String NEWS_ID = "8b7b1cb4ea8440179f9340b1b40a5db2";

    private NewsListItem item() {
        NewsListItem item = new NewsListItem();
        item.setId(NEWS_ID);
        item.setTitle("参赛流程");
        return item;
    }

    @Test
    public void articleIsHandedToThePageScript() {
        // From the program's start: the find tab's news list, its article tapped.
        MainActivity main = openTab(1);
        MyRecyclerView news = fragment(main, FindFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> count(news) == 1);
        click(row(news, 0));
        NewsActivity activity = next(main, NewsActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        waitUntil(() -> shadow.getLastLoadedUrl() != null);
        assertEquals("file:///android_asset/html/index.html", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        String script = shadow.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("showMain('"));
        assertTrue(script, script.contains("%E5%8F%82%E8%B5%9B%E6%B5%81%E7%A8%8B"));
        assertTrue(script, script.endsWith("','http://www.newsportal.example:8088')"));
    }

    @Test
    public void unknownArticleShowsTheServerError() {
        NewsListItem item = item();
        item.setId("nope");
        NewsActivity activity = start(NewsActivity.class, NewsActivity.newIntent(app, item, 1));
        waitUntil(() -> toast() != null);
        assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void shareOfAnArticleThatDidNotLoadDoesNothing() {
        NewsListItem item = item();
        item.setId("nope");
        item.setIs_share(true);
        NewsActivity activity = start(NewsActivity.class, NewsActivity.newIntent(app, item, 1));
        waitUntil(() -> toast() != null);
        assertTrue(clickText(activity.getWindow().getDecorView(), "分享"));
        assertTrue(activity.getFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ShareDialog));
    }

    @Test
    public void repliesAreListedAndAReplyIsPosted() {
        // From the program's start: the find tab's article, then its reply entry in the toolbar.
        MainActivity main = openTab(1);
        MyRecyclerView news = fragment(main, FindFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil(() -> count(news) == 1);
        click(row(news, 0));
        NewsActivity article = next(main, NewsActivity.class);
        waitUntil(() -> clickText(article.getWindow().getDecorView(), "回复"));
        NewsReplyListActivity activity = next(article, NewsReplyListActivity.class);
        MyRecyclerView list = activity.findViewById(R.id.recyclerview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        ((EditText) activity.findViewById(R.id.news_reply_text)).setText("我也要参加");
        click(activity.findViewById(R.id.news_reply_btn_submit));
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("我也要参加", store.find("news", "id", NEWS_ID).getJSONArray("replies").getJSONObject(0).getString("content"));
        assertEquals("", text(activity, R.id.news_reply_text));
    }
}
