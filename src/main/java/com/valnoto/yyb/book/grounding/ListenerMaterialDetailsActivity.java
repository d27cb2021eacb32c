/*
 * Shows one unit's questions, one per page. The unit arrives serialized in the launching Intent,
 * and each question becomes a ListenerMaterialDetailFragment served by a DetailPagerAdapter. Touch
 * swiping is blocked, so the page changes only through the last and next buttons. Button clicks
 * step currentPage and ask the pager to switch. onPageSelected then syncs currentPage, the
 * "n/total" counter and both buttons' visibility with the position the pager really shows.
 */
package com.valnoto.yyb.book.grounding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.book.grounding.adapter.DetailPagerAdapter;
import com.valnoto.yyb.book.grounding.adapter.NoScroolViewPager;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ListenerMaterialDetailsActivity extends BaseActivity implements NoScroolViewPager.OnPageChangeListener {
    private Toolbar toolbar2;
    private TextView toolbarTitleView;
    private NoScroolViewPager pager;
    private Button lastButton;
    private Button nextButton;
    private TextView pageNumberView;
    private UnitListBean unit;
    /**
     * Index of the page shown. onClick steps it before calling setCurrentItem, and onPageSelected
     * overwrites it with the pager's position.
     */
    private int currentPage = 0;
    private DetailPagerAdapter adapter;
    /**
     * This same list instance is handed to DetailPagerAdapter, which reads from it directly.
     */
    private ArrayList<ListenerMaterialDetailFragment> fragments = new ArrayList<>();

    /**
     * The key "unitListBeam" must match the one initData reads. putSerializable only accepts a
     * UnitListBean because it is Serializable.
     */
    public static Intent newIntent(Context context, UnitListBean unit) {
        Intent intent = new Intent(context, ListenerMaterialDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("unitListBeam", unit);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_listener_material_detail;
    }

    @Override
    protected void initViews() {
        pager = (NoScroolViewPager) findViewById(R.id.viewPager);
        lastButton = (Button) findViewById(R.id.btn_last);
        nextButton = (Button) findViewById(R.id.btn_next);
        pageNumberView = (TextView) findViewById(R.id.tv_pager_number);
        toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitleView = (TextView) findViewById(R.id.tv_toolbar_title);
        // Both buttons route to onClick, which tells them apart by view id.
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData uses the views found in initViews, so those lookups must already have run.
        toolbarTitleView.setText("基础训练与听力材料");
        unit = (UnitListBean) getIntent().getSerializableExtra("unitListBeam");
        List<UnitListBean.QuestionListBean> questionList = unit.getQuestionList();
        // One fragment per question, in list order, so page index i shows question i.
        for (int i = 0; i < questionList.size(); i++) {
            ListenerMaterialDetailFragment fragment = ListenerMaterialDetailFragment.newInstance(questionList.get(i));
            fragments.add(fragment);
        }

        adapter = new DetailPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        // Returning true consumes every touch event, so dragging never turns the page; only
        // setCurrentItem from the buttons does.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Sets the starting state for page 0. With 3 questions the counter reads 1/3, the last
        // button is hidden and the next button is shown; with one question both buttons are
        // hidden.
        pageNumberView.setText(1 + "/" + unit.getQuestionList().size());
        lastButton.setVisibility(pager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(pager.getCurrentItem() == unit.getQuestionList().size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // There is no bounds check here; the buttons are hidden on the first and last
                // page, so a click cannot step past either end.
                currentPage += 1;
                pager.setCurrentItem(currentPage, true);
                break;
            case R.id.btn_last:
                currentPage -= 1;
                pager.setCurrentItem(currentPage, true);
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Takes the pager's position as the truth, so the next button step continues from the page
        // really shown. Example: position 2 of 5 shows 3/5 with both buttons visible.
        this.currentPage = position;
        pageNumberView.setText((currentPage + 1) + "/" + unit.getQuestionList().size());
        lastButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
        nextButton.setVisibility(position == unit.getQuestionList().size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
