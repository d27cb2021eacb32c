/*
 * Sits between the book list view and MallBookModel. setValues makes the model first and the view
 * second. search sends the query with the current page size and number, and listCallback returns
 * results or errors to the view. Count and total pages are recorded from the first page's
 * response.
 */
package com.valnoto.yyb.mall.model;

import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class MallBookListPresenter extends ValueHolder<MallBookModel, MallBookListView> {
    /**
     * Every request asks for 20 items per page.
     */
    private int pageSize = 20;
    private int pageNum = 1;
    private int totalCount = 0;
    /**
     * Starts at 1 and is overwritten by the server's totalPage whenever a page-1 response arrives.
     */
    private int totalPages = 1;

    public MallBookListPresenter(MallBookListView second) {
        setValues(new MallBookModel(), second);
    }

    private MallBookModel.BookListCallback listCallback = new MallBookModel.BookListCallback() {

        @Override
        public void onBooksLoaded(int count, int totalPage, List<MallBookItem> list) {
            second.hideLoading();
            // A missing list becomes an empty one, so showBooks can always loop over it.
            if (null == list) {
                list = new ArrayList<>();
            }
            // Totals are taken only from page 1, and later pages reuse them when they are
            // reported.
            if (pageNum == 1) {
                totalCount = count;
                totalPages = totalPage;
            }
            second.showBooks(pageNum, totalPages, list);
        }

        @Override
        public void onInfo(String info) {
            second.hideLoading();
        }

        @Override
        public void onError(String error) {
            second.hideLoading();
            second.showError(error);
        }
    };

    private void fetchBooks(String keyword, String subjectId, String gradeId, String versionId, String typeId) {
        first.requestBooks(keyword, subjectId, gradeId, versionId, typeId, pageSize, pageNum, listCallback);
    }

    public void search(String keyword, String subjectId, String gradeId, String versionId, String typeId) {
        // Caps the page at one past the last, so with totalPages 3 and pageNum 5 the request asks
        // for page 4.
        if (pageNum > totalPages) {
            pageNum = totalPages + 1;
        }
        this.fetchBooks(keyword, subjectId, gradeId, versionId, typeId);
    }
}
