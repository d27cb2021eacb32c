/*
 * Connects the dubbing screen to KanTuPeiYinRepository. Each public method forwards the stored
 * resourceId and the caller's arguments to the repository, which answers asynchronously through
 * the single callback field, and that callback routes each result to the view. ValueHolder's first
 * slot holds the repository and its second slot the view; both are set once in the constructor.
 * The user list is paged: refresh starts from page 1, loadNextPage moves forward, and the page-1
 * response records total and totalPage. Only getPictureList and finishDubbing show a loading
 * indicator, but every callback hides it.
 */
package com.valnoto.yyb.dubbing.model;

import com.valnoto.yyb.framework.base.ValueHolder;

import java.io.File;
import java.util.List;

public class KanTuPeiYinPresenter extends ValueHolder<KanTuPeiYinRepository, KanTuPeiYinView> {
    /**
     * One shared instance serves all requests, so its handlers can tell results apart only by the
     * type or position value that the repository echoes back.
     */
    private KanTuPeiYinRepository.KanTuPeiYinCallback callback = new KanTuPeiYinRepository.KanTuPeiYinCallback() {
        @Override
        public void onFinishDubbing() {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.onApplySuccess();
        }

        @Override
        public void onDeleteSuccess(int type) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showDeleteSuccess(type);
        }

        @Override
        public void onUserListLoaded(int total, int totalPage, KanTuPeiYinUserItem self, List<KanTuPeiYinUserItem> list) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            // Checks pageNum when the response arrives, not when the request was sent. A page-1
            // response replaces the whole list and stores the counts; responses for later pages
            // are appended to what is already shown.
            if (KanTuPeiYinPresenter.this.pageNum == 1) {
                KanTuPeiYinPresenter.this.total = total;
                KanTuPeiYinPresenter.this.totalPage = totalPage;
                KanTuPeiYinPresenter.this.second.showUserList(self, total, list);
                return;
            }
            KanTuPeiYinPresenter.this.second.appendUserList(list);
        }

        @Override
        public void onDeleteError(int type, String msg) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showError(msg);
            KanTuPeiYinPresenter.this.second.showDeleteError(type);
        }

        @Override
        public void onUploadSuccess(int type, String mp3File, String pictureId) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.onUploadSuccess(type, mp3File, pictureId);
        }

        @Override
        public void onPictureListLoaded(boolean isShowSysAudio, List<KanTuPeiYinPictureItem> list) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showPictureList(isShowSysAudio, list);
        }

        @Override
        public void onUserAudioListLoaded(boolean isSubmit, List<KanTuPeiYinUserAudioItem> list) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showUserAudioList(isSubmit, list);
        }

        @Override
        public void onInfo(String msg) {
            // The server's message is not shown here; a successful like only triggers
            // showSubmitSuccess.
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showSubmitSuccess();
        }

        @Override
        public void onError(String msg) {
            KanTuPeiYinPresenter.this.second.hideLoading();
            KanTuPeiYinPresenter.this.second.showError(msg);
        }
    };
    /**
     * 1-based page index sent with each user-list request; only refresh and loadNextPage change
     * it.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private String resourceId;
    private int total = 0;
    private int totalPage = 1;

    public KanTuPeiYinPresenter(String resourceId, KanTuPeiYinView v) {
        this.resourceId = resourceId;
        setValues(new KanTuPeiYinRepository(), v);
    }

    private void loadList(String userId, String token) {
        first.getUserList(this.resourceId, userId, token, this.pageSize, this.pageNum, this.callback);
    }

    public void uploadAudio(int type, String userId, File audio) {
        first.uploadAudio(type, this.resourceId, userId, audio, this.callback);
    }

    public void getPictureList(String userId) {
        this.second.showLoading();
        first.getPictureList(this.resourceId, userId, this.callback);
    }

    public void refresh(String userId, String token) {
        this.pageNum = 1;
        // totalPage stays at 0 until the page-1 response stores the server's value. If
        // loadNextPage runs before that response arrives, it sees totalPage 0 and asks for page 1
        // again.
        this.totalPage = 0;
        loadList(userId, token);
    }

    public void deleteUserAudio(int position, String userId, String pictureId) {
        first.deleteUserAudio(position, this.resourceId, userId, pictureId, this.callback);
    }

    public void finishDubbing(String userId) {
        this.second.showLoading();
        first.finishDubbing(this.resourceId, userId, this.callback);
    }

    public void loadNextPage(String userId, String token) {
        this.pageNum++;
        // the page number never goes more than one past the last page
        if (this.pageNum > this.totalPage) {
            // With totalPage 3, the call made from page 3 asks for page 4. A further call gives 5,
            // which is more than 3, so it asks for page 4 again rather than 5.
            this.pageNum = this.totalPage + 1;
        }
        loadList(userId, token);
    }

    public void likeResource(String userId, String pictureId) {
        first.likeResource(this.resourceId, userId, pictureId, this.callback);
    }

    public void getUserAudioList(String userId, String pictureId) {
        first.getUserAudioList(this.resourceId, userId, pictureId, this.callback);
    }
}
