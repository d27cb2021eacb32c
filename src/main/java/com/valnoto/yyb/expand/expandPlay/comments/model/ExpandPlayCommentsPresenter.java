/*
 * Paging presenter for the comments list. Through ValueHolder it pairs an ExpandPlayCommentsModel
 * (first) with the view (second), asks the model for a page and passes the result on. refresh
 * resets to page one and fetches. The load listener sends page-one results to showComments and
 * later pages to appendComments.
 */
package com.valnoto.yyb.expand.expandPlay.comments.model;

import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.List;

public class ExpandPlayCommentsPresenter extends ValueHolder<ExpandPlayCommentsModel, ExpandPlayCommentsView> {
    private int pageSize = 20;
    private int page = 1;
    /**
     * totalCount and totalPages are updated only when page one arrives.
     */
    private int totalCount = 0;
    private int totalPages = 1;
    private ExpandPlayCommentsModel.CommentsLoadListener loadListener = new ExpandPlayCommentsModel.CommentsLoadListener() {
        @Override
        public void onCommentsLoaded(int totalCount, int totalPage, List<ExpandPlayCommentsItem> commentsItems) {
            second.hideLoading();
            // Any page other than 1 is treated as a continuation, and its rows are appended rather
            // than replacing the list.
            if (page == 1) {
                ExpandPlayCommentsPresenter.this.totalCount = totalCount;
                ExpandPlayCommentsPresenter.this.totalPages = totalPage;
                second.showComments(commentsItems);
            } else {
                second.appendComments(commentsItems);
            }
        }

        @Override
        public void onInfo(String info) {

        }

        @Override
        public void onError(String error) {

        }
    };

    public ExpandPlayCommentsPresenter(ExpandPlayCommentsView view) {
        setValues(new ExpandPlayCommentsModel(), view);
    }

    private void fetchPage() {
        first.loadComments("", "", pageSize, page, loadListener);
    }

    public void refresh() {
        page = 1;
        fetchPage();
    }
}
