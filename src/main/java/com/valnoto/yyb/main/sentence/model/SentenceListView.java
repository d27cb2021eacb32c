/*
 * View callbacks for the sentence list: replace or append list pages, and report the evaluation
 * countdown's progress.
 */
package com.valnoto.yyb.main.sentence.model;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

public interface SentenceListView extends UiCallback {
    void showSentences(List<SentenceItem> sentences);
    void appendSentences(List<SentenceItem> sentences);

    void updateProgress(int duration, int currentProgress);
}
