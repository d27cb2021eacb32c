package com.valnoto.yyb.book.grounding.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the listening material details; the screen blocks its swipes with a touch listener.
 */
public class NoScroolViewPager extends ViewPager {

    public NoScroolViewPager(Context context) {
        super(context);
    }

    public NoScroolViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
