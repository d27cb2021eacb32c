/*
 * Implements every HomeworkCallback method as a no-op, so each caller overrides only the callbacks
 * it expects and anything else the model reports is dropped.
 */
package com.valnoto.yyb.book.homework.student.model;

import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.word.model.WordDictationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * onError and onInfo are not declared in HomeworkCallback itself; they come from MessageCallback,
 * which it extends.
 */
public class EmptyHomeworkCallback implements HomeworkModel.HomeworkCallback {
    @Override
    public void onWordDictationLoaded(HomeworkDetailItem detailItem, List<WordDictationItem> wordList, String folderPath) {

    }

    @Override
    public void onHomeworkListLoaded(ArrayList<HomeworkDetailItem> homeworkList) {

    }

    @Override
    public void onSpeechEvaluationLoaded(ArrayList<SpeechEvaluationDetailItem> datas, HomeworkDetailItem homeworkDetailItem) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onInfo(String message) {

    }

    @Override
    public void onDataDownloaded(String resourceId, String content) {

    }
}
