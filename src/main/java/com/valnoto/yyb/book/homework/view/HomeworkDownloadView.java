/*
 * The screen contract that receives the unit, click-read and resource lists, plus error text, from
 * the presenter. Any list may arrive as null when the server reply lacked its payload.
 */
package com.valnoto.yyb.book.homework.view;

import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.download.model.UnitDownloadListItem;

import java.util.List;

public interface HomeworkDownloadView {
    void showUnitList(List<UnitDownloadListItem> data);

    void showClickReadList(List<UnitDownloadListItem> data);

    void showResourceList(List<DownLoadItem> response);

    void onError2(String msg);
}
