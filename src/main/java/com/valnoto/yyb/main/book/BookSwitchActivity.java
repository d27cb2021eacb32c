/*
 * Lets the user pick a textbook from a two-column grid. The current book id comes in the extra set
 * by newIntent and is passed to the adapter to mark the selection. A tap saves the chosen id under
 * BOOK_ID, sets result code 1002 and finishes. Only the book list is asked of the shared
 * BookPresenter, so the detail and news callbacks do nothing.
 */
package com.valnoto.yyb.main.book;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.adapter.BaseRecyclerAdapter;
import com.valnoto.yyb.framework.base.BaseActivity;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.framework.widget.DividerItemDecoration;
import com.valnoto.yyb.framework.widget.MyRecyclerView;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

public class BookSwitchActivity extends BaseActivity<BookPresenter> implements BookView {

  private MyRecyclerView recyclerView;
  private BookSwitchAdapter adapter;
  private String bookId;

  public static Intent newIntent(Context context, String bookId) {
    Intent intent = new Intent(context, BookSwitchActivity.class);
    intent.putExtra("bookId", bookId);
    return intent;
  }

  private void onError2(String id) {
    // Writes the same BOOK_ID key that BookFragment reads to decide which book to load.
    CommonUtils.saveString(this, "BOOK_ID", id);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.simple_recycler_view;
  }

  @Override
  protected void initViews() {
    setTitle2("选择课本");
    // Null when the extra is missing.
    bookId = getIntent().getStringExtra("bookId");
    presenter = new BookPresenter(this, UserCache.getUid());
    recyclerView = getRecyclerView(R.id.recyclerview);

    //添加课本分割线
    recyclerView.addItemDecoration(new DividerItemDecoration(this,
            0, R.drawable.bookshelf_bg, com.valnoto.yyb.CommonUtils.dipToPx(this, 10), 0));
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

  }

  @Override
  protected void initData() {
    presenter.loadBookList("1");
  }

  @Override
  public void showBookList(List<BookInfoItem> list) {
    adapter = new BookSwitchAdapter(this, list, bookId);
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, int position) {
        // The selection is updated and that row redrawn before the activity finishes.
        adapter.setSelectedId(adapter.getItem(position).getId());
        adapter.notifyItemChanged(position);
        onError2(adapter.getItem(position).getId());
        // The caller gets 1002 as the result code whichever book was picked.
        setResult(1002);
        finish();
      }
    });
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void showBookDetail(BookInfoItem bookInfo) {
  }

  @Override
  public void showNewsList(List<NewsListItem> data) {

  }
}
