/*
 * Contract the comments presenter uses to push results to the screen: showComments replaces the
 * list and appendComments extends it.
 */
package com.valnoto.yyb.expand.expandPlay.comments.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface ExpandPlayCommentsView extends UiCallback {
    void showComments(List<ExpandPlayCommentsItem> list);

    void appendComments(List<ExpandPlayCommentsItem> list);
}
