/*
 * Receives ExpandCachePresenter's results as lists of play items, directory groups, directory
 * files and unfinished tasks, plus onDeleteFinished after either delete method. Each call runs on
 * the thread of the presenter's handler.
 */
package com.valnoto.yyb.expand.expandCache.model;

import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.framework.base.UiCallback;
import com.valnoto.yyb.framework.db.entity.VideoCacheInfo;

import java.util.List;

public interface ExpandCacheView extends UiCallback {
	public void showPlayItems(List<ExpandVideoItem> items);
	public void showDirectoryGroups(List<VideoCacheInfo> groups);
	public void showDirectoryFiles(List<VideoCacheInfo> files);
	public void showUnfinishedTasks(List<VideoCacheInfo> tasks);
	public void onDeleteFinished();
}
