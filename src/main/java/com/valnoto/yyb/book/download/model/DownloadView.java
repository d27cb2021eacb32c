/*
 * Callbacks a download screen implements to receive results: listen, unit and KanTuPeiYin lists to
 * display, a second loading indicator, and per-row position and status codes after download,
 * delete and update.
 */
package com.valnoto.yyb.book.download.model;

import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface DownloadView extends UiCallback {
    void showListenList(List<DownLoadItem> items);

    void showUnitList(List<UnitDownloadListItem> items);

    void showLoading2();

    void onDownloadResult(int position, int status);

    void onDeleteResult(int position, int status);

    void onApplySuccess();

    void onUpdateResult(int position, int status);

    void showKanTuPeiYinList(List<KanTuPeiYinListItem> l);
}
