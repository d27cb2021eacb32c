/*
 * Evaluation result for reading a sentence, whose toString renders a text report. Chinese results
 * include the reading duration, other languages include a garbled-reading notice when the flag is
 * set, and both append per-sentence details from EvalResultFormatter.
 */
package com.valnoto.yyb.base.evaluation;

import com.valnoto.yyb.framework.utils.evaluation.EvalResultFormatter;

public class ReadSentenceResult extends BaseEvalResult {

    public ReadSentenceResult() {
        type = "read_sentence";
    }


    @Override
    public String toString() {
        StringBuffer format = new StringBuffer();
        // Any language other than exactly "cn", including null, takes the English branch.
        if ("cn".equals(language)) {
            // The score is scaled by 20 and rounded, e.g. 3.5 gives 70.
            format.append("[总体结果]\n")
                    .append("评测内容：" + comment + "\n")
                    .append("朗读时长：" + duration + "\n")
                    .append("总分：" + Math.round(score * 20) + "\n\n")
                    .append("[朗读详情]")
                    .append(EvalResultFormatter.formatChinese(sentences));
        } else {
            if (garbled) {
                format.append("检测到乱读，").append("except_info:" + exceptInfo + "\n\n");
            }
            format.append("[总体结果]\n")
                    .append("评测内容：" + comment + "\n")
                    .append("总分：" + Math.round(score * 20) + "\n\n")
                    .append("[朗读详情]")
                    .append(EvalResultFormatter.formatEnglish(sentences));
        }
        return format.toString();
    }
}
