/*
 * Declares loading a module's unit list and downloading one unit at a list position.
 */
package com.valnoto.yyb.book.grounding.callback;

import com.valnoto.yyb.book.grounding.model.UnitListBean;

public interface DownloadCallback {
    void loadList(String moduleId);
    void download(String moduleId, int position, UnitListBean unit);
}
