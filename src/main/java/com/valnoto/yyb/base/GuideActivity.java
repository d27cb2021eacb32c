/*
 * Onboarding pager that shows one page per guide image, with a row of dots marking the current
 * page. initViews inflates the pages, adds a start button on the last one that opens
 * LoginActivity, and builds the dots. A page listener moves the highlight, tracked in
 * currentPosition. Read and write storage permission is requested through getPermissions.
 * checkFirstRun runs when that permission arrives and when initData finds both permissions already
 * granted.
 */
package com.valnoto.yyb.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */

public class GuideActivity extends BaseActivity {
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private List<View> pageViews = new ArrayList<>();
    private List<String> pageTitles = new ArrayList<>();
    /**
     * Array order is page order, and its length (4) sets how many pages and dots are created.
     */
    private final int[] guideImages = new int[]{
            R.drawable.guide_page1,
            R.drawable.guide_page2,
            R.drawable.guide_page3,
            R.drawable.guide_page4
    };
    private GuideAdapter guideAdapter;
    /**
     * Index of the page whose dot is highlighted; kept in step by onPageSelected.
     */
    private int currentPosition;
    private LinearLayout dotsLayout;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_guide;
    }

    @Override
    protected Permission[] getPermissions() {
        return new Permission[]{Permission.EREADWRITESTORAGE};
    }

    @Override
    protected void onPermissionResult(boolean granted) {
        if (granted) {
            checkFirstRun();
        }
    }

    private void checkFirstRun() {
        // Reads the stored RUN_COUNT preference, defaulting to 0 when absent.
        int runCount = CommonUtils.getInt2(this, "RUN_COUNT", 0);
        if (runCount == 0) {
        }
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        inflater = LayoutInflater.from(this);
        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        for (int i = 0; i < guideImages.length; i++) {
            View pageView = inflater.inflate(R.layout.activity_guide_item, null);
            ImageView imageView = (ImageView) pageView.findViewById(R.id.guid_image);
            imageView.setImageResource(guideImages[i]);
            // Only the last page (index 3) shows the start button; finish() removes the guide so
            // Back from login does not return to it.
            if (i == guideImages.length - 1) {
                Button startBtn = (Button) pageView.findViewById(R.id.guid_start);
                startBtn.setVisibility(View.VISIBLE);
                startBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GuideActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
            pageViews.add(pageView);
            // Titles page_0 to page_3, passed to the adapter in the same order as the views.
            String title = "page_" + i;
            pageTitles.add(title);
        }

        guideAdapter = new GuideAdapter(pageViews, pageTitles);
        viewPager.setCurrentItem(0);
        // A limit of 3 pages on each side keeps all four guide pages in memory at once.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(guideAdapter);
        // The listener uses dotsLayout, which is assigned further down; this works because
        // onPageSelected fires only after initViews has finished.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Ignores out-of-range indices and reselection of the current page. Otherwise the
                // old dot reverts to btn_oval_bg1 and the new one turns white.
                if (i >= 0 && i <= pageViews.size() - 1
                        && currentPosition != i) {
                    dotsLayout.getChildAt(currentPosition).setBackgroundResource(
                            R.drawable.btn_oval_bg1
                    );
                    dotsLayout.getChildAt(i).setBackgroundResource(
                            R.drawable.btn_oval_white_bg
                    );
                    currentPosition = i;
                }
            }
        });

        dotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
        // 5dp in pixels, e.g. 10px at density 2, with a right margin of twice that (20px).
        int dotSize = com.valnoto.yyb.CommonUtils.dipToPx(this, 5);
        // One dot per page in the same order, so child i of dotsLayout belongs to page i; dot 0
        // starts highlighted to match currentPosition = 0.
        for (int i = 0; i < pageViews.size(); i++) {
            Button dot = new Button(this);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.btn_oval_white_bg);
            } else {
                dot.setBackgroundResource(R.drawable.btn_oval_bg1);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.rightMargin = dotSize * 2;
            dot.setLayoutParams(lp);
            dotsLayout.addView(dot);
        }
        currentPosition = 0;
    }

    @Override
    protected void initData() {
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both read and write must be granted before checkFirstRun runs from here.
        boolean isGranted = (readPermission == PackageManager.PERMISSION_GRANTED) && (writePermission == PackageManager.PERMISSION_GRANTED);
        if (isGranted) {
            checkFirstRun();
        }
    }

}
