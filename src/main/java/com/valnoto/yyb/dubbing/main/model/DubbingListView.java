/*
 * Receives the loaded book list, alongside UiCallback's loading and error callbacks.
 */
package com.valnoto.yyb.dubbing.main.model;

import com.valnoto.yyb.dubbing.model.KanTuPeiYinListItem;
import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface DubbingListView extends UiCallback {

    void onListLoaded(List<KanTuPeiYinListItem> list);

}
