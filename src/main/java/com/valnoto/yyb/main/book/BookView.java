package com.valnoto.yyb.main.book;

import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.base.UiCallback;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

/**
 * 教材视图接口
 */

public interface BookView extends UiCallback {

    /**
     * 显示课本列表
     * @param bookList
     */
    void showBookList(List<BookInfoItem> bookList);

    /**
     * 显示课本详情
     * @param bookDetail
     */
    void showBookDetail(BookInfoItem bookDetail);

    /**
     * 显示新闻列表
     * @param newsList
     */
    void showNewsList(List<NewsListItem> newsList);
}
