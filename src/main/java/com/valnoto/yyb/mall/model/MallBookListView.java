/*
 * Callback contract for receiving one page of books with paging totals.
 */
package com.valnoto.yyb.mall.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface MallBookListView extends UiCallback {
    void showBooks(int pageNum, int totalPages, List<MallBookItem> list);
}
