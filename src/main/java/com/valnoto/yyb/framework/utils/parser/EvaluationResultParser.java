package com.valnoto.yyb.framework.utils.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.valnoto.yyb.base.evaluation.BaseEvalResult;
import com.valnoto.yyb.base.evaluation.Phoneme;
import com.valnoto.yyb.base.evaluation.ReadSentenceResult;
import com.valnoto.yyb.base.evaluation.SentenceDetail;
import com.valnoto.yyb.base.evaluation.SyllableDetail;
import com.valnoto.yyb.base.evaluation.WordDetail;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;

/**
 * Reads the XML result of the speech evaluator (result_level "complete") into a BaseEvalResult:
 * <pre>
 * &lt;xml_result&gt;&lt;read_sentence lan="en"&gt;&lt;rec_paper&gt; (inside it read_chapter, or read_sentence for Chinese)
 *   &lt;read_chapter content=".." total_score="4.2" beg_pos="0" end_pos="180" is_rejected="false" except_info="0"&gt;
 *     &lt;sentence content=".." index="0" beg_pos=".." end_pos=".." total_score=".."&gt;
 *       &lt;word content="hello" symbol=".." beg_pos=".." end_pos=".." total_score="4.5" dp_message="0"&gt;
 *         &lt;syll content="hel" symbol="hh ax l" beg_pos=".." end_pos=".." syll_accent="0" syll_score=".."&gt;
 *           &lt;phone content="hh" beg_pos=".." end_pos=".." dp_message="0"/&gt; ...
 * </pre>
 * Scores are on the 0-5 scale; positions are in frames of 10 ms. Returns null for text that is
 * not such a result.
 */
public class EvaluationResultParser {

    public BaseEvalResult parse(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return null;
        }
        BaseEvalResult result = null;
        SentenceDetail sentence = null;
        WordDetail word = null;
        SyllableDetail syllable = null;
        boolean inPaper = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (result == null && ("read_sentence".equals(tag) || "read_chapter".equals(tag))) {
                        result = new ReadSentenceResult();
                        result.language = parser.getAttributeValue(null, "lan");
                        result.sentences = new ArrayList<>();
                    }
                    if ("rec_paper".equals(tag)) {
                        inPaper = true;
                    } else if (result != null && inPaper && tag.startsWith("read_")) {
                        result.comment = parser.getAttributeValue(null, "content");
                        result.score = readFloat(parser, "total_score");
                        result.duration = readInt(parser, "end_pos") - readInt(parser, "beg_pos");
                        result.garbled = "true".equals(parser.getAttributeValue(null, "is_rejected"));
                        result.exceptInfo = parser.getAttributeValue(null, "except_info");
                    } else if (result != null && "sentence".equals(tag)) {
                        sentence = new SentenceDetail();
                        sentence.text = parser.getAttributeValue(null, "content");
                        sentence.index = readInt(parser, "index");
                        sentence.startTime = readInt(parser, "beg_pos");
                        sentence.endTime = readInt(parser, "end_pos");
                        sentence.words = new ArrayList<>();
                        result.sentences.add(sentence);
                    } else if (sentence != null && "word".equals(tag)) {
                        word = new WordDetail();
                        word.text = parser.getAttributeValue(null, "content");
                        word.phonetic = parser.getAttributeValue(null, "symbol");
                        word.score = readFloat(parser, "total_score");
                        word.startTime = readInt(parser, "beg_pos");
                        word.endTime = readInt(parser, "end_pos");
                        word.errorType = readInt(parser, "dp_message");
                        word.syllables = new ArrayList<>();
                        sentence.words.add(word);
                        if (word.errorType != 0) {
                            result.errorCount++;
                        }
                    } else if (word != null && "syll".equals(tag)) {
                        syllable = new SyllableDetail();
                        syllable.text = parser.getAttributeValue(null, "content");
                        syllable.phonemeSymbols = parser.getAttributeValue(null, "symbol");
                        syllable.accuracy = Math.round(readFloat(parser, "syll_score"));
                        syllable.duration = readInt(parser, "end_pos") - readInt(parser, "beg_pos");
                        syllable.index = word.syllables.size();
                        syllable.phonemes = new ArrayList<>();
                        word.syllables.add(syllable);
                        if (readInt(parser, "syll_accent") == 1) {
                            word.stress = 1;
                        }
                    } else if (syllable != null && "phone".equals(tag)) {
                        Phoneme phoneme = new Phoneme();
                        phoneme.symbol = parser.getAttributeValue(null, "content");
                        phoneme.startTime = readInt(parser, "beg_pos");
                        phoneme.endTime = readInt(parser, "end_pos");
                        phoneme.accuracy = readInt(parser, "dp_message") == 0 ? 1 : 0;
                        syllable.phonemes.add(phoneme);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    if ("sentence".equals(tag)) {
                        sentence = null;
                    } else if ("word".equals(tag)) {
                        word = null;
                    } else if ("syll".equals(tag)) {
                        syllable = null;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (result != null) {
            result.sentenceCount = result.sentences.size();
        }
        return result;
    }

    private static float readFloat(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
    }

    private static int readInt(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
    }
}
