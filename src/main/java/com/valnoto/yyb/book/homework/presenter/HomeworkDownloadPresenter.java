/*
 * Connects HomeworkDownloadModel to a HomeworkDownloadView. The constructor stores a new model and
 * the given view, which the load methods then use as first and second. Each load method starts the
 * matching fetch with a fresh callback. That callback forwards one kind of result to its own view
 * method and sends any error to onError2.
 */
package com.valnoto.yyb.book.homework.presenter;

import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;
import com.valnoto.yyb.book.homework.model.HomeworkDownloadModel;
import com.valnoto.yyb.book.homework.view.HomeworkDownloadView;
import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.List;

public class HomeworkDownloadPresenter extends ValueHolder<HomeworkDownloadModel, HomeworkDownloadView> {
    public HomeworkDownloadPresenter(HomeworkDownloadView view) {
        setValues(new HomeworkDownloadModel(), view);
    }

    public void loadUnitList(String curBookId) {
        // Giving each request its own callback lets lists that arrive through the same onUnitList
        // reach different view methods.
        first.fetchUnitList(curBookId, new HomeworkDownloadModel.DownloadCallback() {
            @Override
            public void onUnitList(List<UnitDownloadListItem> data) {
                second.showUnitList(data);
            }

            // Left empty because fetchUnitList only reports through onUnitList or onError.
            @Override
            public void onResourceList(List<DownLoadItem> response) {
            }

            @Override
            public void onError(String msg) {
                second.onError2(msg);
            }
        });
    }

    public void loadClickReadList(String curBookId) {
        first.fetchClickReadList(curBookId, new HomeworkDownloadModel.DownloadCallback() {
            @Override
            public void onUnitList(List<UnitDownloadListItem> data) {
                second.showClickReadList(data);
            }

            // Left empty because fetchClickReadList never reports resources.
            @Override
            public void onResourceList(List<DownLoadItem> response) {
            }

            @Override
            public void onError(String msg) {
                second.onError2(msg);
            }
        });
    }

    public void loadResourceList(String curBookId) {
        first.fetchResourceList(curBookId, new HomeworkDownloadModel.DownloadCallback() {
            // Left empty because fetchResourceList only reports through onResourceList or onError.
            @Override
            public void onUnitList(List<UnitDownloadListItem> data) {
            }

            @Override
            public void onResourceList(List<DownLoadItem> response) {
                // The list is null when the reply had no attributes.
                second.showResourceList(response);
            }

            @Override
            public void onError(String msg) {
                second.onError2(msg);
            }
        });
    }
}
