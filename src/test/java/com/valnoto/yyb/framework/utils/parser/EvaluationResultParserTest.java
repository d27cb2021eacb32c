package com.valnoto.yyb.framework.utils.parser;

import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.base.evaluation.WordDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The evaluator's XML read into scores per sentence, word and syllable, and its text report. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationResultParserTest {
    private static final String XML = "<?xml version=\"1.0\" ?><xml_result><read_sentence lan=\"en\" type=\"study\">"
            + "<rec_paper><read_chapter content=\"good morning\" beg_pos=\"10\" end_pos=\"130\" is_rejected=\"false\""
            + " except_info=\"0\" total_score=\"3.5\"><sentence content=\"good morning\" index=\"0\" beg_pos=\"10\" end_pos=\"130\">"
            + "<word content=\"good\" symbol=\"g uh d\" beg_pos=\"10\" end_pos=\"50\" total_score=\"4.5\" dp_message=\"0\">"
            + "<syll content=\"good\" symbol=\"g uh d\" beg_pos=\"10\" end_pos=\"50\" syll_accent=\"1\" syll_score=\"4.5\">"
            + "<phone content=\"g\" beg_pos=\"10\" end_pos=\"20\" dp_message=\"0\"/></syll></word>"
            + "<word content=\"morning\" beg_pos=\"50\" end_pos=\"130\" total_score=\"0\" dp_message=\"16\"/>"
            + "</sentence></read_chapter></rec_paper></read_sentence></xml_result>";

    @Test
    public void readsTheScoresOfEachWord() {
        BaseEvalResult result = new EvaluationResultParser().parse(XML);
        assertEquals(3.5f, result.score, 0.001);
        assertEquals(120, result.duration);
        assertEquals("en", result.language);
        assertEquals(1, result.sentenceCount);
        assertEquals(1, result.errorCount);
        WordDetail good = result.sentences.get(0).words.get(0);
        assertEquals("good", good.text);
        assertEquals(4.5f, good.score, 0.001);
        assertEquals(1, good.stress);
        assertEquals("gʊd", good.syllables.get(0).getIpa());
        assertEquals(16, result.sentences.get(0).words.get(1).errorType);
        assertTrue(result.toString().contains("总分：70"));
        assertTrue(result.toString().contains("单词[good] 得分：90"));
    }

    @Test
    public void answersNothingForTextThatIsNoResult() {
        assertNull(new EvaluationResultParser().parse(""));
        assertNull(new EvaluationResultParser().parse("<html>error</html>"));
    }
}
