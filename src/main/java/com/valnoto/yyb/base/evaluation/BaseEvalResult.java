/*
 * Shared fields of a reading evaluation result: the overall comment, a garbled-reading flag,
 * per-sentence details, and a score that the subclasses multiply by 20 when printing.
 */
package com.valnoto.yyb.base.evaluation;

import java.util.ArrayList;

public class BaseEvalResult {
    public String type;
    public String language;
    /**
     * 总结点评
     */
    public String comment;
    /**
     * 是否乱读
     */
    public boolean garbled;
    public ArrayList<SentenceDetail> sentences;
    /**
     * 句子数
     */
    public int sentenceCount;
    public int errorCount;
    /**
     * 分数
     */
    public float score;
    /**
     * 时间
     */
    public int duration;
    /**
     * 乱读信息
     */
    public String exceptInfo;
}
