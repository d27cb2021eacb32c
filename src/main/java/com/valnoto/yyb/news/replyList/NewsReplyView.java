/*
 * Screen updates the reply presenter needs beyond the shared UiCallback methods.
 */
package com.valnoto.yyb.news.replyList;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface NewsReplyView extends UiCallback{

    void onReplySubmitted();

    void showReplies(List<NewsReplyItem> replies);

    void appendReplies(List<NewsReplyItem> replies);
}
