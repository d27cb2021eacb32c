/*
 * Pages the user's point records for a PointRecordView. refresh restarts at page 1, and
 * loadNextPage moves forward. Page 1 replaces the shown records and stores the totals, and later
 * pages are appended.
 */
package com.valnoto.yyb.point.model;

import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.List;

public class PointRecordPresenter extends ValueHolder<PointModel, PointRecordView> {
    private int pageSize = 20;
    private int pageNum = 1;
    private int totalCount = 0;
    private int totalPage = 1;
    private String userId;
    private PointModel.PointCallback callback = new PointModel.PointCallback() {

        @Override
        public void onRecordsLoaded(int count, int totalPage, List<PointRecordItem> list) {
            second.hideLoading();
            // Totals come only from the first page's reply, and they bound loadNextPage.
            if (pageNum == 1) {
                PointRecordPresenter.this.totalCount = count;
                PointRecordPresenter.this.totalPage = totalPage;
                second.showPointRecords(list);
            } else {
                second.showMorePointRecords(list);
            }
        }

        @Override
        public void onRuleLoaded(PointRuleEnum rule, int score) {
            second.hideLoading();
            second.showPointReward(rule, score);
        }

        // Left empty because this presenter only requests point records.
        @Override
        public void onSignInfoLoaded(SignPointInfo info) {

        }

        @Override
        public void onInfo(String prompt) {
            second.hideLoading();
        }

        @Override
        public void onError(String errMsg) {
            // Shows the error before hiding loading.
            second.showError(errMsg);
            second.hideLoading();
        }
    };

    private void loadPage() {
        first.queryPointRecords(userId, pageSize, pageNum, callback);
    }

    public PointRecordPresenter(String userId, PointRecordView view) {
        this.userId = userId;
        setValues(new PointModel(), view);
    }

    public void refresh() {
        pageNum = 1;
        loadPage();
    }

    public void loadNextPage() {
        // Clamps the page at one past the last, e.g. totalPage 2: page 2 becomes 3, and a later
        // call gives 4, which is reset to 3. Every call still sends a request.
        if (++pageNum > totalPage) {
            pageNum = totalPage + 1;
        }
        loadPage();
    }
}
