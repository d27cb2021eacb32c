/*
 * Connects BookView to BookModel and NewsListModel. Each public method starts a request with a
 * callback that hides loading and forwards results or errors to the view. setValues stores the
 * model and the view, which the methods reach as first and second. The moduleId given at
 * construction goes into every request.
 */
package com.valnoto.yyb.main.book;

import com.valnoto.yyb.book.book.BookInfoItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.main.find.model.NewsListModel;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

/**
 * 教材Presenter
 */
public class BookPresenter extends ValueHolder<BookModel, BookView> {
    /**
     * Created on the first loadNewsList call and reused afterwards.
     */
    private NewsListModel findModel;

    private String moduleId;

    public BookPresenter(BookView uiCallback,String moduleId) {
        setValues(new BookModel(), uiCallback);
        this.moduleId = moduleId;
    }

    /**
     * 加载新闻列表
     */
    public void loadNewsList() {
        if (findModel == null)
            findModel = new NewsListModel();
        second.showLoading();
        // On success, loading is hidden and the news list is shown; onInfo is ignored.
        findModel.loadPage(moduleId, "2", new NewsListModel.NewsListCallback() {
            @Override
            public void onListLoaded(List<NewsListItem> newsList, int totalCount) {
                second.hideLoading();
                second.showNewsList(newsList);
            }

            @Override
            public void onInfo(String responseCode) {

            }

            @Override
            public void onError(String errorMsg) {
                second.hideLoading();
                second.showError(errorMsg);
            }
        });
    }

    /**
     * 加载课本列表
     */
    public void loadBookList(String gradeId)
    {
        // moduleId is passed as the stage id. The list is shown only when it is non-null; an error
        // hides loading and shows the message.
        first.loadBookList(moduleId,gradeId,new BookModel.BookCallback() {
            @Override
            public void onBookListLoaded(List<BookInfoItem> bookList) {
                second.hideLoading();
                if (bookList != null) {
                    second.showBookList(bookList);
                }
            }

            @Override
            public void onBookLoaded(BookInfoItem book) {

            }

            @Override
            public void onInfo(String errorCode) {

            }

            @Override
            public void onError(String errorMsg) {
                second.hideLoading();
                second.showError(errorMsg);
            }

        });
    }

    public void submitBookAction(String bookId, final String type)
    {
        // moduleId is sent as otherId and kind is always "1". Only the success path touches the
        // view, which it reaches through onInfo, and it only hides loading.
        first.submitBookAction(moduleId,bookId,type,"1",new BookModel.BookCallback() {
            @Override
            public void onBookListLoaded(List<BookInfoItem> bookList) {
            }

            @Override
            public void onBookLoaded(BookInfoItem book) {
            }

            @Override
            public void onInfo(String errorCode) {
               second.hideLoading();
            }

            @Override
            public void onError(String errorMsg) {

            }

        });
    }

    /**
     * 加载课本详情
     */
    public void loadBookDetail(String bookId)
    {
        second.showLoading();
        // moduleId fills the gradeId argument. Loading is shown before the request and hidden on
        // both success and error.
        first.loadBookDetail(bookId,moduleId,new BookModel.BookCallback() {
            @Override
            public void onBookListLoaded(List<BookInfoItem> bookList) {
            }

            @Override
            public void onBookLoaded(BookInfoItem book) {
                second.hideLoading();
                second.showBookDetail(book);
            }

            @Override
            public void onInfo(String responseCode) {
            }

            @Override
            public void onError(String errorMsg) {
                second.hideLoading();
                second.showError(errorMsg);
            }

        });
    }
}
