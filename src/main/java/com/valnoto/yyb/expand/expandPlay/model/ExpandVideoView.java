/*
 * Screen contract for the video presenter. showVideos2 replaces the list with page one,
 * appendVideos2 adds later pages, and showPageInfo reports the item count and whether a next page
 * exists.
 */
package com.valnoto.yyb.expand.expandPlay.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ExpandVideoView extends UiCallback {
    void showVideos2(List<ExpandVideoItem> expandVideoItems);

    void appendVideos2(List<ExpandVideoItem> expandVideoItems);

    void showPageInfo(int itemCount, boolean hasNextPage);
}
