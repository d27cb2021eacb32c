/*
 * Per-sentence evaluation data with accuracy, fluency, timing and the sentence's list of word
 * details.
 */
package com.valnoto.yyb.base.evaluation;

import java.util.ArrayList;

public class SentenceDetail {
    public String text;
    /**
     * 单词列表
     */
    public ArrayList<WordDetail> words;
    public int accuracy;
    public int fluency;
    public int index;
    public int startTime;
    public int endTime;
}
