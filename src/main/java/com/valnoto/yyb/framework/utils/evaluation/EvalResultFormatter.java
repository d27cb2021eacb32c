package com.valnoto.yyb.framework.utils.evaluation;

import com.valnoto.yyb.base.evaluation.SentenceDetail;
import com.valnoto.yyb.base.evaluation.WordDetail;

import java.util.ArrayList;

/**
 * Writes the per-sentence and per-word details of an evaluation result as text, one line per
 * word with its score on the 0-100 scale (the 0-5 score times 20).
 */
public class EvalResultFormatter {

    public static String formatChinese(ArrayList<SentenceDetail> sentences) {
        return format(sentences, "句子", "字", "得分");
    }

    public static String formatEnglish(ArrayList<SentenceDetail> sentences) {
        return format(sentences, "句子", "单词", "得分");
    }

    private static String format(ArrayList<SentenceDetail> sentences, String sentenceLabel, String wordLabel, String scoreLabel) {
        StringBuilder builder = new StringBuilder();
        if (sentences == null) {
            return builder.toString();
        }
        for (SentenceDetail sentence : sentences) {
            builder.append("\n").append(sentenceLabel).append(sentence.index + 1).append("：").append(sentence.text);
            for (WordDetail word : sentence.words) {
                builder.append("\n").append(wordLabel).append("[").append(word.text).append("] ")
                        .append(scoreLabel).append("：").append(Math.round(word.score * 20));
            }
        }
        return builder.toString();
    }
}
