/*
 * Serves a fixed list of detail fragments to a ViewPager: the page count is the list size and page
 * i is the fragment at index i.
 */
package com.valnoto.yyb.book.grounding.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valnoto.yyb.book.grounding.ListenerMaterialDetailFragment;

import java.util.ArrayList;

public class DetailPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<ListenerMaterialDetailFragment> fragments;
    public DetailPagerAdapter(FragmentManager fm, ArrayList<ListenerMaterialDetailFragment> fragments) {
        super(fm);
        // Keeps the caller's list itself rather than a copy, so fragments added to it later change
        // getCount.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
