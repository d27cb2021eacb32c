/*
 * Shows a searchable, paged list of mall books, with buy buttons that open the payment screen.
 * initViews builds the presenter, the list and the listeners, and initData reads the search text
 * and asks the presenter for books. The presenter answers through showBooks. Page 1 replaces the
 * adapter and later pages are appended to it. Pull-to-refresh, the search icon and the four filter
 * boxes all rerun initData. The keyword and filter fields are shared with the load-more listener,
 * so paging repeats the last query.
 */
package com.valnoto.yyb.mall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnoto.yyb.R;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyLinearLayoutManager;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.framework.widget.PullDownListView;
import com.valnoto.yyb.mall.model.MallBookItem;
import com.valnoto.yyb.mall.model.MallBookListPresenter;
import com.valnoto.yyb.mall.model.MallBookListView;
import com.valnoto.yyb.pay.PayActivity;

import java.util.List;

public class MallBookListActivity extends BaseActivity<MallBookListPresenter>implements MallBookListView {

    private TextView bookSearchKey;
    private ImageView bookSearchIv;

    private LinearLayout bookSubjectBox;
    private LinearLayout bookGradeBox;
    private LinearLayout bookVersionBox;
    private LinearLayout bookTypeBox;
    private TextView bookSubjectTv;
    private ImageView bookSubjectIv;
    private TextView bookGradeTv;
    private ImageView bookGradeIv;
    private TextView bookVersionTv;
    private ImageView bookVersionIv;
    private TextView bookTypeTv;
    private ImageView bookTypeIv;

    /**
     * Carries both pull-to-refresh and load-more; showBooks clears both indicators whichever one
     * started the request.
     */
    private PullDownListView pullDownListView;
    private MyRecyclerView recyclerView;
    private MallBookAdapter adapter;

    /**
     * Set at each initData, so the load-more listener sends the same text as the search that
     * produced page 1.
     */
    private String keyword;
    /**
     * These four filter values are passed to the presenter exactly as they stand, including null.
     */
    private String subjectId;
    private String gradeId;
    private String versionId;
    private String typeId;

    public static Intent createIntent(Context context){
        return new Intent(context, MallBookListActivity.class);
    }

    /**
     * Looks up the clicked item in the current adapter and hands its id, title, image and price to
     * PayActivity. The price goes in twice as a string, so 9.9f becomes "9.9".
     */
    private MallBookAdapter.BuyClickListener buyClickListener = new MallBookAdapter.BuyClickListener() {
        @Override
        public void onBuyClick(int position) {
            MallBookItem item = adapter.getItem(position);
            startActivity(PayActivity.createIntent(MallBookListActivity.this, 0, item.getId(), item.getTitle(),
                    item.getPriceYuan() + "", item.getPriceYuan() + "", item.getImage()));
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.mall_book_list_activity;
    }

    @Override
    protected void initViews() {
        super.setTitle2("书城");

        // Built here, before showLoading and any search, because initData and both list listeners
        // call it.
        presenter = new MallBookListPresenter(this);

        recyclerView = getRecyclerView(R.id.recyclerview);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        // Installs the empty-state view before any adapter exists, so the list shows something
        // until the first page arrives.
        showEmptyView(recyclerView, null);

        pullDownListView = (PullDownListView) findCachedView(R.id.pull_down_view);
        pullDownListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 1000 ms before searching again, so the spinner stays up at
                // least that long.
                pullDownListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                }, 1000);
            }
        });

        bookSearchKey = getEditText(R.id.book_search_key);
        bookSearchIv = getImageView(R.id.book_search_iv);

        bookSubjectBox = getLinearLayout(R.id.book_subject_box);
        bookGradeBox = getLinearLayout(R.id.book_grade_box);
        bookVersionBox = getLinearLayout(R.id.book_version_box);
        bookTypeBox = getLinearLayout(R.id.book_type_box);

        bookSubjectTv = getTextView(R.id.book_subject_tv);
        bookGradeTv = getTextView(R.id.book_grade_tv);
        bookVersionTv = getTextView(R.id.book_version_tv);
        bookTypeTv = getTextView(R.id.book_type_tv);
        bookSubjectIv = getImageView(R.id.book_subject_iv);
        bookGradeIv = getImageView(R.id.book_grade_iv);
        bookVersionIv = getImageView(R.id.book_version_iv);
        bookTypeIv = getImageView(R.id.book_type_iv);
        bookSearchIv.setOnClickListener(this);
        bookSubjectBox.setOnClickListener(this);
        bookGradeBox.setOnClickListener(this);
        bookVersionBox.setOnClickListener(this);
        bookTypeBox.setOnClickListener(this);

        // Stays up until the presenter calls hideLoading from its success, info or error callback.
        showLoading();
    }

    @Override
    protected void initData() {
        // Read fresh on each search, so text typed but not submitted is picked up by the next
        // search or filter click.
        keyword = bookSearchKey.getText().toString();
        presenter.search(keyword, subjectId, gradeId, versionId, typeId);
    }

    @Override
    public void showBooks(int pageNum, int totalPages, List<MallBookItem> list) {
        pullDownListView.setLoading(false);
        pullDownListView.setRefreshing(false);
        // Page 1 replaces the whole list by building a new adapter, which drops any earlier
        // results.
        if (pageNum == 1){
            adapter = new MallBookAdapter(this, list, buyClickListener);
            recyclerView.setAdapter(adapter);

            // Load-more is only registered when the server reports more than one page. With
            // totalPages of 1 a single page is all that is shown.
            if (totalPages > 1){
                pullDownListView.setOnLoadListener(new PullDownListView.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        presenter.search(keyword, subjectId, gradeId, versionId, typeId);
                    }
                });
            }
        } else {
            // Later pages are added to the adapter built for page 1, so page 1 must have arrived
            // first.
            for (int i = 0; i < list.size(); i++) {
                adapter.add(list.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All five ids rerun the same search with the current keyword and filters.
        switch (v.getId()){
            case R.id.book_search_iv:
            case R.id.book_subject_box:
            case R.id.book_grade_box:
            case R.id.book_version_box:
            case R.id.book_type_box:
                initData();
                break;
        }
    }
}
