/*
 * Connects the reply screen to NewsReplyModel, with first as the model and second as the view,
 * both set in the constructor. Each public method makes one model call with a listener that
 * handles the result that call produces. onError hides loading and shows the message, and onInfo
 * is ignored.
 */
package com.valnoto.yyb.news.replyList;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.utils.CommonUtils;
import com.valnoto.yyb.news.NewsListItem;

import java.util.List;

public class NewsReplyPresenter extends ValueHolder<NewsReplyModel, NewsReplyView> {

    private NewsListItem listItem;

    public NewsReplyPresenter(NewsReplyView view, NewsListItem listItem) {
        this.listItem = listItem;
        setValues(new NewsReplyModel(), view);
    }

    public void loadReplies() {
        // refreshReplies resets the model to page 1, and the result replaces the whole list.
        first.refreshReplies(listItem.getId(), new NewsReplyModel.NewsReplyModelListener() {
            @Override
            public void onSubmitSuccess() {
            }

            @Override
            public void onRepliesLoaded(List<NewsReplyItem> items, int pageNum) {
                second.hideLoading();
                second.showReplies(items);
            }

            @Override
            public void onInfo(String message) {

            }

            @Override
            public void onError(String message) {
                second.hideLoading();
                second.showError(message);
            }
        });
    }

    public void submitReply(String uid, String content) {
        // Only an empty string is rejected, so text made only of spaces is still sent.
        if (content.length() == 0) {
            second.showError("请输入您的评论");
            return;
        }
        second.showLoading();
        // Emoji are encoded before sending, and the reply is attached to the current news id.
        first.submitReply(uid, CommonUtils.encodeEmoji(content), listItem.getId(), new NewsReplyModel.NewsReplyModelListener() {
            @Override
            public void onSubmitSuccess() {
                second.hideLoading();
                second.onReplySubmitted();
            }

            @Override
            public void onRepliesLoaded(List<NewsReplyItem> items, int pageNum) {
            }

            @Override
            public void onInfo(String message) {

            }

            @Override
            public void onError(String message) {
                second.hideLoading();
                second.showError(message);
            }
        });
    }

    public void loadMoreReplies() {
        // Results are appended. If the model has no page count yet, no callback arrives and
        // hideLoading is not called.
        first.loadMoreReplies(listItem.getId(), new NewsReplyModel.NewsReplyModelListener() {
            @Override
            public void onSubmitSuccess() {
            }

            @Override
            public void onRepliesLoaded(List<NewsReplyItem> items, int pageNum) {
                second.hideLoading();
                second.appendReplies(items);
            }

            @Override
            public void onInfo(String message) {

            }

            @Override
            public void onError(String message) {
                second.hideLoading();
                second.showError(message);
            }
        });
    }

}
