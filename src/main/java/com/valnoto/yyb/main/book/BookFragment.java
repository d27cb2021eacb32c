/*
 * Shows the current textbook's modules in a three-column grid under an auto-playing news banner,
 * and opens a module's screen when it is tapped. Loading starts in loadData through onFirstHidden:
 * with a saved book id the presenter loads that book's detail straight away, otherwise it loads
 * the book list and showBookList picks a book and asks for its detail. showBookDetail stores the
 * book in UserCache, builds the module adapter and asks for the news list if none is held;
 * showNewsList then fills the banner. Banner auto-play follows the visibility callbacks.
 */
package com.valnoto.yyb.main.book;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.book.book.BookModelItem;
import com.valnoto.yyb.book.download.DownLoadExpandableActivity;
import com.valnoto.yyb.book.download.DownLoadListActivity;
import com.valnoto.yyb.book.grounding.GroundingActivity;
import com.valnoto.yyb.book.homework.HomeworkActivity;
import com.valnoto.yyb.book.homework.student.StudentHomeworkListActivity;
import com.valnoto.yyb.book.listenExercise.ListenExerciseListActivity;
import com.valnoto.yyb.book.speechevaluation.SpeechListActivity;
import com.valnoto.yyb.book.word.WordDictationListActivity;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseFragment;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.utils.image.ImageLoader2;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.main.MainActivity;
import com.valnoto.yyb.news.NewsActivity;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

public class BookFragment extends BaseFragment<BookPresenter> implements BookView {

    private Banner banner;
    /**
     * The same list given to the banner, so a banner position indexes it directly.
     */
    private List<NewsListItem> bannerNews;
    private MyRecyclerView recyclerView;
    /**
     * Null until a detail or list arrives, and cleared before a saved book is reloaded.
     */
    private BookInfoItem bookInfo;
    private BookModelAdapter adapter;
    private static final int REQUEST_BUY = 2001;

    /**
     * Picks the screen by module code: codes 33, 34 and 26 are started plainly through isStart,
     * the others inside the switch for a result with REQUEST_BUY, and any other code opens
     * nothing.
     */
    private void openModel(int position, BookModelItem model, int code) {
        boolean isStart = false;
        Intent intent = null;
        switch (code) {
            case 33:
              intent = HomeworkActivity.newIntent(getActivity(), bookInfo, false);
              isStart = true;
              break;
            case 34:
              intent = StudentHomeworkListActivity.newIntent(getActivity(), false);
              isStart = true;
              break;
            case 8:
            case 32:
            case 27:
                intent = DownLoadListActivity.createIntent(getActivity(), bookInfo, model, false);
                startActivityForResult(intent, REQUEST_BUY);
                break;
            case 13:
            case 29:
            case 25:
                intent = DownLoadExpandableActivity.createIntent(getActivity(), bookInfo, model);
                startActivityForResult(intent, REQUEST_BUY);
                break;
            case 20: //口语评测
                intent = SpeechListActivity.newIntent(getActivity(), bookInfo.getId(), bookInfo, false);
                startActivityForResult(intent, REQUEST_BUY);
                break;
            case 23:
              intent = WordDictationListActivity.newIntent(getActivity(), bookInfo.getId(), model.getName(), "23", bookInfo, false);
              startActivityForResult(intent, REQUEST_BUY);
              break;
            case 26: //听听力
                intent = ListenExerciseListActivity.createIntent(getActivity(), bookInfo, String.valueOf(code), bookInfo.getId(), model.getName(), false);
                isStart = true;
                break;
            case 31:
                intent = GroundingActivity.getStartIntent(getActivity(), bookInfo.getId(), code + "", model.getName(), bookInfo);
                startActivityForResult(intent, REQUEST_BUY);
                break;
        }
        // intent stays null for unmatched codes, and isStart is only set with a real intent.
        if (isStart && intent != null) {
            startActivity(intent);
        }
    }

    public static Fragment lazyLoad() {
        return new BookFragment();
    }

    /**
     * A new adapter replaces the previous one each time a book detail arrives.
     */
    private void setupAdapter() {
        if (bookInfo != null) {
            adapter = new BookModelAdapter(getActivity(), bookInfo.getListModel());
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    if (bookInfo != null) {
                        BookModelItem bookModelItem = adapter.getItem(position);
                        // Module ids must be numeric strings; parseInt throws
                        // NumberFormatException otherwise.
                        int code = Integer.parseInt(bookModelItem.getId());
                        openModel(position, bookModelItem, code);
                        // The tap is reported to the presenter after the screen is opened, with
                        // the code passed back as a string.
                        presenter.submitBookAction(code + "", bookInfo.getId());
                    }
                }
            });
            recyclerView.setAdapter(adapter);
        }
        // News is only requested while no non-empty list has been received.
        if (bannerNews == null || bannerNews.size() == 0) {
            presenter.loadNewsList();
        }
    }

    private String getSavedBookId() {
        // Returns the id saved under BOOK_ID by BookSwitchActivity, or an empty string when none
        // is saved.
        return CommonUtils.getString2(getActivity(), "BOOK_ID", "");
    }

    @Override
    protected void loadData() {
        int screenWidth;
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        // Banner height is 45 percent of the screen width: a 1080 px wide screen gives 486 px.
        layoutParams.height = (int) (screenWidth * 0.45d);
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setBannerAnimation(Transformer.Default);
        banner.isAutoPlay(true);
        banner.setDelayTime(5000);
        banner.setIndicatorGravity(6);
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes bannerNews, the list passed to setImages.
                NewsListItem item = bannerNews.get(position);
                startActivity(NewsActivity.newIntent(activity, item, 1));
            }
        });

        // The book load starts only after the banner is fully configured.
        onFirstHidden();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragement_book;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 with non-null data marks the current book as bought.
        switch (resultCode) {
            //支付成功
            case 0:
                if (data != null) {
                    bookInfo.setBuy(true);
                }
                break;
        }
    }

    @Override
    public void showBookDetail(BookInfoItem bookInfo) {
        // Carries the bought flag and day value over from the previous book object so a reload
        // keeps them; onFirstHidden clears bookInfo first, so a saved-id reload takes both from
        // the new object.
        if (this.bookInfo != null) {
          bookInfo.setBuy(this.bookInfo.isBuy());
          bookInfo.setHasDay(this.bookInfo.getHasDay());
        }
        this.bookInfo = bookInfo;
        UserCache.setBookInfo(this.bookInfo);
        ((MainActivity) activity).onApplySuccess();
        setupAdapter();
    }

    @Override
    public void showNewsList(List<NewsListItem> data) {
        bannerNews = data;
        banner.setImages(data);
        // start is called after setImages so the banner shows the new items.
        banner.start();
        ((MainActivity) activity).onNoticeRemoved();
    }

    private class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Banner items are NewsListItem objects, so path is cast back and its image loaded.
            NewsListItem newsListItem = (NewsListItem) path;
            ImageLoader2.loadImage(imageView, newsListItem.getImage());
        }
    }

    @Override
    protected void onResumeVisible() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onHidden() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    @Override
    protected void release() {
        // Assumes initView has run; banner is not null-checked here.
        banner.stopAutoPlay();
    }

    public void onFirstHidden() {
        String bookId = getSavedBookId();
        if (!TextUtils.isEmpty(bookId)) {
            // Cleared first so showBookDetail does not copy the bought state of whatever book was
            // held before.
            this.bookInfo = null;
            presenter.loadBookDetail(bookId);
        } else {
            presenter.loadBookList("1");
        }
    }

    @Override
    protected void initView(View view) {
        presenter = new BookPresenter(this, UserCache.getUid());
        banner = (Banner) view.findViewById(R.id.banner);
        recyclerView = findRecyclerView(R.id.recyclerview);
        // Three columns for the module grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
    }

    @Override
    public void showBookList(List<BookInfoItem> list) {
        String bookId = getSavedBookId();
        // With a saved id, the matching book is taken and bookInfo keeps its old value if none
        // matches. Without one, the first book is the default and the first bought book replaces
        // it: [A, B bought, C] picks B, and [A, B, C] with none bought picks A.
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(bookId)) {
                if (bookId.equals(list.get(i).getId())) {
                    this.bookInfo = list.get(i);
                    break;
                }
            } else {
                if (i == 0) {
                    bookInfo = list.get(i);
                }
                if (list.get(i).isBuy()) {
                    bookInfo = list.get(i);
                    break;
                }
            }
        }

        // An empty list, or no match while bookInfo is null, leads to no detail request.
        if (bookInfo != null) {
            presenter.loadBookDetail(bookInfo.getId());
        }
    }
}
