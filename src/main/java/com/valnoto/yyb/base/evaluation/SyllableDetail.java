/*
 * Holds one syllable's scores and phonemes, and getIpa builds its IPA spelling.
 */
package com.valnoto.yyb.base.evaluation;

import java.util.ArrayList;

public class SyllableDetail {

    /**
     * 内容
     */
    public String text;
    /**
     * 流利度
     */
    public int fluency;
    /**
     * 准确度
     */
    public int accuracy;
    /**
     * 持续时间
     */
    public int duration;
    /**
     * 表示第几个音节
     */
    public int index;
    /**
     * 音标，以空格分隔
     */
    public String phonemeSymbols;

    public ArrayList<Phoneme> phonemes;

    /**
     * Splits phonemeSymbols on single spaces and concatenates each part's IPA, e.g. "k ae t" gives
     * "kæt"; phonemeSymbols must be non-null.
     */
    public String getIpa() {
        String result = "";
        String[] phonemeArray = phonemeSymbols.split(" ");
        for (int i = 0; i < phonemeArray.length; i++) {
            result += Phoneme.toIpa(phonemeArray[i]);
        }
        return result;
    }
}
