package com.valnoto.yyb.book.speechevaluation;

import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.base.evaluation.WordDetail;
import com.valnoto.yyb.framework.utils.parser.EvaluationResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's reading of the evaluator's results, and the details text the score dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationResultTest {

    /** An English sentence read with one word left out, marked rejected. */
    private static final String ENGLISH = "<?xml version=\"1.0\" ?><xml_result>"
            + "<read_sentence lan=\"en\" type=\"study\" version=\"7,0,0,1024\"><rec_paper>"
            + "<read_chapter accuracy_score=\"2.5\" beg_pos=\"0\" content=\"Hello Sarah.\" end_pos=\"180\""
            + " except_info=\"28673\" fluency_score=\"3.0\" integrity_score=\"2.5\" is_rejected=\"true\""
            + " total_score=\"2.460000\" word_count=\"2\">"
            + "<sentence beg_pos=\"0\" content=\"Hello Sarah.\" end_pos=\"180\" index=\"0\" total_score=\"2.46\" word_count=\"2\">"
            + "<word beg_pos=\"20\" content=\"hello\" dp_message=\"0\" end_pos=\"80\" global_index=\"0\" index=\"0\" symbol=\"hh ah l ow\" total_score=\"4.520000\">"
            + "<syll beg_pos=\"20\" content=\"hel\" dp_message=\"0\" end_pos=\"50\" syll_accent=\"1\" syll_score=\"4.4\" symbol=\"hh ah l\">"
            + "<phone beg_pos=\"20\" content=\"hh\" dp_message=\"0\" end_pos=\"30\"/>"
            + "<phone beg_pos=\"30\" content=\"ah\" dp_message=\"16\" end_pos=\"40\"/></syll></word>"
            + "<word beg_pos=\"80\" content=\"sarah\" dp_message=\"16\" end_pos=\"180\" global_index=\"1\" index=\"1\" symbol=\"s eh r ah\" total_score=\"0.000000\"/>"
            + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";

    /** A Chinese sentence (the evaluator marks Chinese results "cn" and scores them 0 to 5, as English). */
    private static final String CHINESE = "<?xml version=\"1.0\" ?><xml_result>"
            + "<read_sentence lan=\"cn\" type=\"study\" version=\"7,0,0,1024\"><rec_paper>"
            + "<read_sentence beg_pos=\"0\" content=\"你好\" end_pos=\"95\" except_info=\"0\" is_rejected=\"false\" total_score=\"4.1\">"
            + "<sentence beg_pos=\"0\" content=\"你好\" end_pos=\"95\" index=\"0\">"
            + "<word beg_pos=\"10\" content=\"你\" dp_message=\"0\" end_pos=\"50\" symbol=\"ni3\" total_score=\"4.0\"/>"
            + "<word beg_pos=\"50\" content=\"好\" dp_message=\"0\" end_pos=\"90\" symbol=\"hao3\" total_score=\"4.25\"/>"
            + "</sentence></read_sentence></rec_paper></read_sentence></xml_result>";

    @Test
    public void englishResultWithMissedWord() {
        BaseEvalResult result = new EvaluationResultParser().parse(ENGLISH);
        assertEquals("en", result.language);
        assertEquals(2.46f, result.score, 0.001);
        assertEquals(180, result.duration);
        assertTrue(result.garbled);
        assertEquals(1, result.sentenceCount);
        assertEquals(1, result.errorCount);
        WordDetail hello = result.sentences.get(0).words.get(0);
        assertEquals("hh ah l ow", hello.phonetic);
        assertEquals(1, hello.stress);
        assertEquals("hʌl", hello.syllables.get(0).getIpa());
        assertEquals(0, hello.syllables.get(0).phonemes.get(1).accuracy);
        assertEquals(16, result.sentences.get(0).words.get(1).errorType);
        assertEquals("检测到乱读，except_info:28673\n\n"
                + "[总体结果]\n评测内容：Hello Sarah.\n总分：49\n\n"
                + "[朗读详情]\n句子1：Hello Sarah.\n单词[hello] 得分：90\n单词[sarah] 得分：0", result.toString());
    }

    @Test
    public void chineseResultShowsDuration() {
        BaseEvalResult result = new EvaluationResultParser().parse(CHINESE);
        assertEquals("[总体结果]\n评测内容：你好\n朗读时长：95\n总分：82\n\n"
                + "[朗读详情]\n句子1：你好\n字[你] 得分：80\n字[好] 得分：85", result.toString());
    }

    @Test
    public void notAResult() {
        assertNull(new EvaluationResultParser().parse(""));
        assertNull(new EvaluationResultParser().parse("<html><body>error</body></html>"));
        assertNull(new EvaluationResultParser().parse("not xml <"));
    }
}
