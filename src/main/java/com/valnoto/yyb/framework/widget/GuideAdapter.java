package com.valnoto.yyb.framework.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through ready-made views, each with its title.
 */
public class GuideAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public GuideAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    public void setData(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // After setData a page may have moved or gone, so notifyDataSetChanged rebuilds them all.
        return POSITION_NONE;
    }
}
