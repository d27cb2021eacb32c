/*
 * Keeps the paging state for the directory list and turns view requests into
 * ExpandDirectoryManager loads. The page counter decides whether a reply replaces the view's list
 * or is appended to it. A failed load steps the counter back so the same page is asked for again.
 */
package com.valnoto.yyb.expand.model;

import com.valnoto.yyb.expand.model.ExpandDirectoryManager.ExpandDirectoryListener;
import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.List;

public class ExpandDirectoryPresenter extends ValueHolder<ExpandDirectoryManager, ExpandDirectoryView> {
    private int pageSize = 20;
    private int currentPage = 1;
    private int totalCount = 0;
    private int totalPages = 1;

    public ExpandDirectoryPresenter(ExpandDirectoryView view) {
        super();
        setValues(new ExpandDirectoryManager(), view);
    }

    public void requestDirectories(String uid) {
        // Asks for currentPage as it stands, without changing it.
        first.loadDirectories(uid, currentPage, pageSize, listener);
    }

    public void refreshDirectories(String uid) {
        currentPage = 1;
        requestDirectories(uid);
    }

    public void loadMoreDirectories(String uid) {
        currentPage++;
        if (currentPage > totalPages) {
            // With totalPages 2 and currentPage 2 this becomes 3, and repeated calls stay at 3.
            currentPage = totalPages + 1;
        }
        requestDirectories(uid);
    }

    /**
     * Initialised by the field initialiser before the constructor body runs, so it exists before
     * any request can be made.
     */
    public ExpandDirectoryListener listener = new ExpandDirectoryListener() {
        @Override
        public void onDirectoriesLoaded(int count, int totalPage, List<ExpandDirectoryItem> list) {
            second.hideLoading();
            if (currentPage == 1) {
                // 首次加载
                totalCount = count;
                totalPages = totalPage;
                // Only the first page updates totalPages and passes it to the view with the list.
                second.showDirectories(totalPages, list);
            } else {
                // 加载更多
                second.appendDirectories(list);
            }
        }

        @Override
        public void onError(String message) {
            // Loading is hidden on error as well as on success. The page counter is stepped back so
            // the failed page is requested again.
            second.hideLoading();
            if (currentPage > 1) {
                // For example, a failed page 3 drops the counter to 2, so the next
                // loadMoreDirectories asks for page 3 again.
                currentPage--;
            }
            second.showError(message);
        }

        @Override
        public void onInfo(String info) {
        }
    };
}
