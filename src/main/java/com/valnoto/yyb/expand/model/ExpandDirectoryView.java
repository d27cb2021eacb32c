/*
 * View callbacks for the directory list: the first page arrives with the total page count, and
 * later pages are appended.
 */
package com.valnoto.yyb.expand.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ExpandDirectoryView extends UiCallback {
    void showDirectories(int total, List<ExpandDirectoryItem> directories);
    void appendDirectories(List<ExpandDirectoryItem> directories);
}
