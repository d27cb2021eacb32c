// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): scores a recording against its
// reference text and writes the result in the SDK's XML (xml_result / rec_paper / read_chapter or
// read_sentence / sentence / word / syll / phone, positions in 10 ms frames).
// How it scores: the recording is cut into 10 ms frames and a frame counts as voiced when its
// loudness (RMS) is at least VOICED_RMS. The voiced span, from the first to the last voiced frame,
// is shared out among the words by their syllable counts. A word's accuracy is the voiced share of
// its part; under MISSED_SHARE the word counts as missed (dp_message 16, score 0). Pace compares
// the span with 250 ms a syllable; within 0.6 to 1.6 times that it is full, beyond it falls off.
// A word scores 5 * (0.4 + 0.6 * accuracy) * pace; sentence and total scores are the syllable-
// weighted means of their words; integrity is the share of words not missed. English and Chinese
// (language zh_cn) scores both run 0 to 5, the scale the app reads. More than half the words missed
// marks the result rejected. No voiced frame gives error 11401, under 0.2 s of voice 11402.
package com.iflytek.cloud;

import java.util.List;
import java.util.Locale;

final class IseScorer {

    static final int FRAME = PcmFile.SAMPLE_RATE / 100;
    static final double VOICED_RMS = 400;
    private static final double MISSED_SHARE = 0.2;
    private static final int FRAMES_PER_SYLLABLE = 25;
    private static final int MIN_VOICED_FRAMES = 20;

    private IseScorer() {
    }

    static boolean isVoiced(short[] samples, int from, int count) {
        return rms(samples, from, count) >= VOICED_RMS;
    }

    static double rms(short[] samples, int from, int count) {
        double sum = 0;
        for (int i = from; i < from + count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return count == 0 ? 0 : Math.sqrt(sum / count);
    }

    static String score(String text, String category, String language, short[] samples, int count) throws SpeechError {
        List<SpeechText.Sentence> sentences = SpeechText.parse(text, category);
        if (sentences.isEmpty()) {
            throw new SpeechError(11404);
        }
        int frames = count / FRAME;
        boolean[] voiced = new boolean[frames];
        int first = -1;
        int last = -1;
        int voicedCount = 0;
        for (int f = 0; f < frames; f++) {
            voiced[f] = isVoiced(samples, f * FRAME, FRAME);
            if (voiced[f]) {
                if (first < 0) {
                    first = f;
                }
                last = f;
                voicedCount++;
            }
        }
        if (voicedCount == 0) {
            throw new SpeechError(11401);
        }
        if (voicedCount < MIN_VOICED_FRAMES) {
            throw new SpeechError(11402);
        }

        int totalSyllables = 0;
        int wordCount = 0;
        for (SpeechText.Sentence sentence : sentences) {
            for (SpeechText.Word word : sentence.words) {
                totalSyllables += word.syllables.size();
                wordCount++;
            }
        }
        int span = last - first + 1;
        double ratio = span / (double) (totalSyllables * FRAMES_PER_SYLLABLE);
        double pace = ratio < 0.6 ? ratio / 0.6 : ratio > 1.6 ? 1.6 / ratio : 1;

        boolean chinese = "zh_cn".equalsIgnoreCase(language);
        StringBuilder body = new StringBuilder();
        double sumScore = 0;
        double sumAccuracy = 0;
        int missed = 0;
        int syllablesBefore = 0;
        int globalIndex = 0;
        for (int s = 0; s < sentences.size(); s++) {
            SpeechText.Sentence sentence = sentences.get(s);
            StringBuilder words = new StringBuilder();
            double sentenceScore = 0;
            double sentenceAccuracy = 0;
            int sentenceSyllables = 0;
            int sentenceBegin = first + span * syllablesBefore / totalSyllables;
            for (int w = 0; w < sentence.words.size(); w++) {
                SpeechText.Word word = sentence.words.get(w);
                int weight = word.syllables.size();
                int begin = first + span * syllablesBefore / totalSyllables;
                int end = first + span * (syllablesBefore + weight) / totalSyllables;
                int wordVoiced = 0;
                for (int f = begin; f < end; f++) {
                    wordVoiced += voiced[f] ? 1 : 0;
                }
                double accuracy = end > begin ? wordVoiced / (double) (end - begin) : 0;
                boolean isMissed = accuracy < MISSED_SHARE;
                double wordScore = isMissed ? 0 : 5 * (0.4 + 0.6 * accuracy) * pace;
                if (isMissed) {
                    missed++;
                }
                sentenceScore += wordScore * weight;
                sentenceAccuracy += accuracy * weight;
                sentenceSyllables += weight;
                appendWord(words, word, w, globalIndex++, begin, end, wordScore, isMissed, chinese);
                syllablesBefore += weight;
            }
            int sentenceEnd = first + span * syllablesBefore / totalSyllables;
            sumScore += sentenceScore;
            sumAccuracy += sentenceAccuracy;
            if (chinese) {
                body.append("<sentence beg_pos=\"").append(sentenceBegin).append("\" content=\"").append(escape(sentence.content))
                        .append("\" end_pos=\"").append(sentenceEnd).append("\" time_len=\"").append(sentenceEnd - sentenceBegin)
                        .append("\">\n");
            } else {
                double accuracyScore = 5 * sentenceAccuracy / sentenceSyllables;
                body.append("<sentence accuracy_score=\"").append(num(accuracyScore)).append("\" beg_pos=\"").append(sentenceBegin)
                        .append("\" content=\"").append(escape(sentence.content)).append("\" end_pos=\"").append(sentenceEnd)
                        .append("\" fluency_score=\"").append(num(5 * pace)).append("\" index=\"").append(s)
                        .append("\" standard_score=\"").append(num((accuracyScore + 5 * pace) / 2))
                        .append("\" total_score=\"").append(num(sentenceScore / sentenceSyllables))
                        .append("\" word_count=\"").append(sentence.words.size()).append("\">\n");
            }
            body.append(words).append("</sentence>\n");
        }

        double total = sumScore / totalSyllables;
        double accuracy = sumAccuracy / totalSyllables * 5;
        double fluency = pace * 5;
        double integrity = (wordCount - missed) / (double) wordCount * 5;
        boolean rejected = missed * 2 > wordCount;
        String content = escape(joinSentences(sentences));
        String outer = category == null ? "read_sentence" : category;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" ?>\n<xml_result>\n");
        xml.append('<').append(outer).append(" lan=\"").append(chinese ? "cn" : "en")
                .append("\" type=\"study\" version=\"7,0,0,1024\">\n<rec_paper>\n");
        String inner = chinese ? outer : "read_chapter";
        xml.append('<').append(inner).append(" accuracy_score=\"").append(num(accuracy))
                .append("\" beg_pos=\"").append(first).append("\" content=\"").append(content)
                .append("\" end_pos=\"").append(last + 1).append("\" except_info=\"0\" fluency_score=\"").append(num(fluency))
                .append("\" integrity_score=\"").append(num(integrity)).append("\" is_rejected=\"").append(rejected);
        if (chinese) {
            xml.append("\" phone_score=\"").append(num(accuracy)).append("\" time_len=\"").append(span)
                    .append("\" tone_score=\"").append(num(accuracy));
        } else {
            xml.append("\" standard_score=\"").append(num((accuracy + fluency) / 2));
        }
        xml.append("\" total_score=\"").append(num(total)).append("\" word_count=\"").append(wordCount).append("\">\n");
        xml.append(body);
        xml.append("</").append(inner).append(">\n</rec_paper>\n</").append(outer).append(">\n</xml_result>");
        return xml.toString();
    }

    private static void appendWord(StringBuilder out, SpeechText.Word word, int index, int globalIndex,
                                   int begin, int end, double score, boolean missed, boolean chinese) {
        String dp = missed ? "16" : "0";
        if (chinese) {
            out.append("<word beg_pos=\"").append(begin).append("\" content=\"").append(escape(word.content))
                    .append("\" dp_message=\"").append(dp).append("\" end_pos=\"").append(end).append("\" symbol=\"").append(escape(word.symbol))
                    .append("\" time_len=\"").append(end - begin).append("\" total_score=\"").append(num(score)).append("\">\n");
        } else {
            out.append("<word beg_pos=\"").append(begin).append("\" content=\"").append(escape(word.content))
                    .append("\" dp_message=\"").append(dp).append("\" end_pos=\"").append(end)
                    .append("\" global_index=\"").append(globalIndex).append("\" index=\"").append(index)
                    .append("\" property=\"0\" symbol=\"").append(escape(word.symbol))
                    .append("\" total_score=\"").append(num(score)).append("\">\n");
        }
        int syllables = word.syllables.size();
        for (int y = 0; y < syllables; y++) {
            List<String> phones = word.syllables.get(y);
            int sBegin = begin + (end - begin) * y / syllables;
            int sEnd = begin + (end - begin) * (y + 1) / syllables;
            String phoneText = join(phones);
            if (chinese) {
                out.append("<syll beg_pos=\"").append(sBegin).append("\" content=\"").append(escape(word.content))
                        .append("\" dp_message=\"").append(dp).append("\" end_pos=\"").append(sEnd)
                        .append("\" rec_node_type=\"paper\" symbol=\"").append(escape(word.symbol))
                        .append("\" time_len=\"").append(sEnd - sBegin).append("\">\n");
            } else {
                out.append("<syll beg_pos=\"").append(sBegin).append("\" content=\"").append(escape(phoneText))
                        .append("\" end_pos=\"").append(sEnd).append("\" serr_msg=\"0\" syll_accent=\"")
                        .append(y == 0 ? 1 : 0).append("\" syll_score=\"").append(num(score)).append("\">\n");
            }
            for (int p = 0; p < phones.size(); p++) {
                int pBegin = sBegin + (sEnd - sBegin) * p / phones.size();
                int pEnd = sBegin + (sEnd - sBegin) * (p + 1) / phones.size();
                out.append("<phone beg_pos=\"").append(pBegin).append("\" content=\"").append(escape(phones.get(p)))
                        .append("\" dp_message=\"").append(dp).append("\" end_pos=\"").append(pEnd);
                if (chinese) {
                    out.append("\" is_yun=\"").append(p == phones.size() - 1 ? 1 : 0)
                            .append("\" perr_msg=\"").append(missed ? 1 : 0)
                            .append("\" time_len=\"").append(pEnd - pBegin);
                }
                out.append("\"/>\n");
            }
            out.append("</syll>\n");
        }
        out.append("</word>\n");
    }

    private static String joinSentences(List<SpeechText.Sentence> sentences) {
        StringBuilder text = new StringBuilder();
        for (SpeechText.Sentence sentence : sentences) {
            text.append(text.length() > 0 ? " " : "").append(sentence.content);
        }
        return text.toString();
    }

    private static String join(List<String> phones) {
        StringBuilder text = new StringBuilder();
        for (String phone : phones) {
            text.append(text.length() > 0 ? " " : "").append(phone);
        }
        return text.toString();
    }

    private static String num(double value) {
        return String.format(Locale.US, "%.6f", value);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
