/*
 * Drives a paged video list and its favourites counterpart, turning view requests into
 * ExpandVideoManager calls with the cached user id and routing replies back to the view. Each list
 * keeps its own page, page size and total counters. Refresh resets the page to 1 and load-more
 * advances it. The shared listener reads that counter to choose between replacing the shown list
 * and appending to it. Both lists render through the same showVideos and appendVideos of one view.
 */
package com.valnoto.yyb.expand.manager.video;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.expand.expandPlay.model.ExpandVideoItem;
import com.valnoto.yyb.expand.manager.video.ExpandVideoManager.ExpandVideoListener;
import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpandVideoPresenter extends ValueHolder<ExpandVideoManager, ExpandVideoView> {

    // 视频列表分页参数
    private int pageSize = 20;
    private int currentPage = 1;
    private int totalCount = 0;
    /**
     * Stays 1 until a first page arrives; only a page-1 reply updates it, so load-more before any
     * refresh asks for page 2.
     */
    private int totalPages = 1;

    // 收藏列表分页参数
    private int favoritePageSize = 20;
    private int favoriteCurrentPage = 1;
    private int favoriteTotalCount = 0;
    private int favoriteTotalPages = 1;

    /**
     * One listener serves every request and reads currentPage and favoriteCurrentPage at reply
     * time, so changing a counter while a request is in flight changes how its reply is shown.
     */
    private ExpandVideoListener mListener = new ExpandVideoListener() {
        @Override
        public void onVideoListLoaded(int count, int totalPage, List<ExpandVideoItem> list) {
            second.hideLoading();
            if (list == null) {
                list = new ArrayList<>();
            }
            // 设置收藏状态为true
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setCollectStatus(true);
            }
            // Only the first page sets the totals and replaces the list; later pages are appended.
            if (currentPage == 1) {
                // 首次加载
                totalCount = count;
                totalPages = totalPage;
                second.showVideos(list);
            } else {
                // 加载更多
                second.appendVideos(list);
            }
        }

        @Override
        public void onCollectFailed(int indexOfAdapter) {
            second.onCollectFailed(indexOfAdapter);
        }

        @Override
        public void onFavoriteListLoaded(int count, int totalPage, List<ExpandVideoItem> list) {
            second.hideLoading();
            if (list == null) {
                list = new ArrayList<>();
            }
            if (favoriteCurrentPage == 1) {
                // 首次加载
                favoriteTotalCount = count;
                favoriteTotalPages = totalPage;
                second.showVideos(list);
            } else {
                // 加载更多
                second.appendVideos(list);
            }
        }

        @Override
        public void onUncollectFailed(int indexOfAdapter) {
            second.onUncollectFailed(indexOfAdapter);
        }

        @Override
        public void onRemoveFailed(int indexOfAdapter) {
            second.onRemoveFailed(indexOfAdapter);
        }

        // Loading is hidden and the message shown, but the page counters keep their advanced
        // value.
        @Override
        public void onError(String message) {
            second.hideLoading();
            second.showError(message);
        }

        @Override
        public void onInfo(String message) {
        }
    };

    public ExpandVideoPresenter(ExpandVideoView view) {
        super();
        // The manager and view are stored as first and second, which every method below uses.
        setValues(new ExpandVideoManager(), view);
    }

    /**
     * 请求视频列表
     */
    private void requestVideoPage() {
        first.loadVideoList(UserCache.getUid(), currentPage, pageSize, mListener);
    }

    /**
     * 刷新视频
     */
    public void refreshVideos() {
        currentPage = 1;
        requestVideoPage();
    }

    /**
     * 加载更多视频
     */
    public void loadMoreVideos() {
        // Capped at one past the last known page. For example, with totalPages 3 and currentPage 3
        // it becomes 4 and stays 4 on further calls, and that page is still requested.
        currentPage++;
        if (currentPage > totalPages) {
            currentPage = totalPages + 1;
        }
        requestVideoPage();
    }

    /**
     * 收藏视频
     */
    public void collectVideo(String videoId, int indexOfAdapter) {
        first.collectVideo(UserCache.getUid(), indexOfAdapter, videoId, mListener);
    }

    /**
     * 请求收藏列表
     */
    private void requestFavoritePage() {
        first.loadFavoriteVideoList(UserCache.getUid(), favoriteCurrentPage, favoritePageSize, mListener);
    }

    /**
     * 刷新收藏列表
     */
    public void refreshFavorites() {
        favoriteCurrentPage = 1;
        requestFavoritePage();
    }

    /**
     * 加载更多收藏
     */
    public void loadMoreFavorites() {
        favoriteCurrentPage++;
        if (favoriteCurrentPage > favoriteTotalPages) {
            favoriteCurrentPage = favoriteTotalPages + 1;
        }
        requestFavoritePage();
    }

    /**
     * 取消收藏
     */
    public void uncollectVideo(String videoId, int indexOfAdapter) {
        // Forwards to the manager's uncollectVideo, whose reply reaches the view through
        // onUncollectFailed.
        first.uncollectVideo(UserCache.getUid(), indexOfAdapter, videoId, mListener);
    }

    /**
     * 删除视频
     */
    public void removeVideo(String videoId, int indexOfAdapter) {
        first.removeVideo(UserCache.getUid(), indexOfAdapter, videoId, mListener);
    }

    /**
     * 播放计数
     */
    public void addPlayCount(String videoId, int indexOfAdapter) {
        // Only the id is sent; the adapter index is not passed on.
        first.addPlayCount(UserCache.getUid(), videoId, mListener);
    }
}
