package com.valnoto.yyb.me.update;

import com.valnoto.yyb.framework.base.UiCallback;

/**
 * Lets the presenter hand a finished update check to the dialog.
 */
public interface UpdateView extends UiCallback {

    void showUpdate(UpdateItem updateItem);

}
