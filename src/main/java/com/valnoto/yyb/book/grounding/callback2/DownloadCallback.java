/*
 * Receives loaded units, result models and error text. It also supplies the FileDownloadListener
 * for one question, chosen by its unit index and its question index within that unit.
 */
package com.valnoto.yyb.book.grounding.callback2;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.server.BaseCallModel;

import java.util.List;

public interface DownloadCallback {
    void onModelResult(BaseCallModel model);
    void onError2(String error);
    void onUnitsLoaded(List<UnitListBean> units);

    FileDownloadListener getDownloadTask(int unitIndex,int questionIndex);
}
