/*
 * Callback contract for play and pause requests: success delivers a BaseCallModel, and failure
 * delivers a message string.
 */
package com.valnoto.yyb.book.grounding.callback2;

import com.valnoto.yyb.framework.server.BaseCallModel;

public interface ActionCallback {
    void onPlayResult(BaseCallModel model);
    void onPauseResult(BaseCallModel model);
    void onPauseError(String message);

    void onError2(String message);
}
