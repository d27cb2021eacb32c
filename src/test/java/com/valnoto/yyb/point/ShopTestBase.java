package com.valnoto.yyb.point;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnoto.yyb.main.MainTestBase;

import org.robolectric.shadows.ShadowToast;

/**
 * Common steps of the point/ and mall/ tests (seed user 1 has 120 points, user 2 has 10): those of
 * the main-area tests, with points read on the server, toasts with an icon, and paging.
 */
public abstract class ShopTestBase extends MainTestBase {

    protected int points(String uid) {
        return store.find("points", "userId", uid).getIntValue("point");
    }

    protected void waitForToast(String text) {
        waitUntil(() -> text.equals(toastText()));
    }

    /** The latest toast's text, also of a toast with an icon (a view of an icon and a text). */
    protected static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) toast.getView();
            return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Scrolls the list under a pull-down view to its end, which asks for the next page. */
    protected static void loadMore(android.view.ViewGroup pullDown, android.support.v7.widget.RecyclerView list) {
        pullDown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pullDown.layout(0, 0, 1080, 1920);
        list.scrollBy(0, 100000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
