/*
 * Per-word evaluation data: scores, stress, error type and timing, plus the syllables that
 * SyllableDetail turns into IPA; instances nest under SentenceDetail's word list.
 */
package com.valnoto.yyb.base.evaluation;

import java.util.ArrayList;

public class WordDetail {
    /**
     * 单词
     */
    public String text;
    /**
     * 音标
     */
    public String phonetic;
    /**
     * 分数
     */
    public float score;
    /**
     * 起始时间
     */
    public int startTime;
    /**
     * 结束时间
     */
    public int endTime;
    /**
     * 重读
     */
    public int stress;
    /**
     * 错误类型
     */
    public int errorType;
    /**
     * 准确度
     */
    public int accuracy;
    /**
     * 流利度
     */
    public int fluency;

    public ArrayList<SyllableDetail> syllables;
}
