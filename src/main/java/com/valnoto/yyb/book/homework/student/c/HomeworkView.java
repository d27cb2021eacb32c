/*
 * Callbacks the presenter uses to deliver results to the screen. onResourceReady and
 * onLocalFileChecked both receive the resource folder as dirPath + resource id, whether or not
 * anything is stored there. showLoadError gets failures of list, dictation and speech-evaluation
 * loading, while showError gets rect-info fetch and file-write failures.
 */
package com.valnoto.yyb.book.homework.student.c;

import com.valnoto.yyb.book.download.model.DownLoadItem;
import com.valnoto.yyb.book.homework.model.item.HomeworkDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationDetailItem;
import com.valnoto.yyb.book.speechevaluation.model.SpeechEvaluationListUnitItem;
import com.valnoto.yyb.book.word.model.WordDictationItem;
import com.valnoto.yyb.book.word.model.WordDictationListItem;

import java.util.ArrayList;
import java.util.List;

public interface HomeworkView {

    void onResourceReady(DownLoadItem downLoadItem, HomeworkDetailItem homeworkDetailItem, String dirPath);

    void onLocalFileChecked(HomeworkDetailItem detailItem, String dirPath);

    void showWordDictation(WordDictationListItem item, HomeworkDetailItem detailItem,
                           List<WordDictationItem> wordList, String folderPath);

    void showError(String message);

    void showLoadError(String message);

    void showHomeworkList(ArrayList<HomeworkDetailItem> homeworkList);

    void showSpeechEvaluation(ArrayList<SpeechEvaluationDetailItem> datas,
                              SpeechEvaluationListUnitItem unitItem,HomeworkDetailItem detailItem);
}
