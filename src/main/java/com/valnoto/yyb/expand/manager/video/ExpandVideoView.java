/*
 * Callbacks the video presenter drives: a page-one list replaces the shown items, later pages
 * append, and the three row callbacks name an adapter index to update.
 */
package com.valnoto.yyb.expand.manager.video;

import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ExpandVideoView extends UiCallback {
    void showVideos(List<ExpandVideoItem> videos);
    void appendVideos(List<ExpandVideoItem> videos);
    void onCollectFailed(int indexOfAdapter);
    void onUncollectFailed(int indexOfAdapter);
    void onRemoveFailed(int indexOfAdapter);
}
