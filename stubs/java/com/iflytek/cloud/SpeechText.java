// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): splits a reference text into sentences
// and words, and each word into syllables of phones: English by spelling rules (ARPAbet symbols in
// lower case), Chinese one character a syllable, read with pinyin4j (initial and final).
package com.iflytek.cloud;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SpeechText {

    static final class Word {
        String content;
        String symbol;
        boolean chinese;
        final List<List<String>> syllables = new ArrayList<>();
    }

    static final class Sentence {
        String content;
        final List<Word> words = new ArrayList<>();
    }

    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+(?:['\u2019][A-Za-z]+)*|[\u4e00-\u9fff]");
    private static final List<String> VOWELS = Arrays.asList(
            "aa", "ae", "ah", "ao", "aw", "ax", "ay", "eh", "er", "ey", "ih", "iy", "ow", "oy", "uh", "uw");
    // Spellings tried longest first at each position.
    private static final String[][] SPELLINGS = {
            {"tch", "ch"}, {"igh", "ay"}, {"eigh", "ey"}, {"ough", "ao"},
            {"th", "th"}, {"sh", "sh"}, {"ch", "ch"}, {"ph", "f"}, {"wh", "w"}, {"ck", "k"}, {"ng", "ng"},
            {"qu", "k w"}, {"ee", "iy"}, {"ea", "iy"}, {"oo", "uw"}, {"ou", "aw"}, {"ow", "ow"}, {"oi", "oy"},
            {"oy", "oy"}, {"ai", "ey"}, {"ay", "ey"}, {"au", "ao"}, {"aw", "ao"}, {"ar", "aa r"}, {"er", "er"},
            {"ir", "er"}, {"ur", "er"}, {"or", "ao r"},
            {"a", "ae"}, {"e", "eh"}, {"i", "ih"}, {"o", "aa"}, {"u", "ah"}, {"b", "b"}, {"d", "d"}, {"f", "f"},
            {"g", "g"}, {"h", "hh"}, {"j", "jh"}, {"k", "k"}, {"l", "l"}, {"m", "m"}, {"n", "n"}, {"p", "p"},
            {"r", "r"}, {"s", "s"}, {"t", "t"}, {"v", "v"}, {"w", "w"}, {"x", "k s"}, {"z", "z"}, {"q", "k"}};
    private static final String VOWEL_LETTERS = "aeiou";
    private static final String[] LONG_VOWELS = {"ey", "iy", "ay", "ow", "uw"};
    private static final String[] INITIALS = {
            "zh", "ch", "sh", "b", "p", "m", "f", "d", "t", "n", "l", "g", "k", "h", "j", "q", "x", "r", "z", "c",
            "s", "y", "w"};

    private SpeechText() {
    }

    /**
     * Header lines such as "[word]" or "[content]" are dropped. For read_word each line is one
     * sentence; otherwise sentences end at . ! ? ; or a line break.
     */
    static List<Sentence> parse(String text, String category) {
        StringBuilder body = new StringBuilder();
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            if (!(trimmed.startsWith("[") && trimmed.endsWith("]"))) {
                body.append(trimmed).append('\n');
            }
        }
        String[] parts = "read_word".equals(category) || "read_syllable".equals(category)
                ? body.toString().split("\n")
                : body.toString().split("(?<=[.!?;\u3002\uff01\uff1f\uff1b])|\n");
        List<Sentence> sentences = new ArrayList<>();
        for (String part : parts) {
            Sentence sentence = new Sentence();
            sentence.content = part.trim();
            Matcher matcher = WORD.matcher(part);
            while (matcher.find()) {
                sentence.words.add(toWord(matcher.group()));
            }
            if (!sentence.words.isEmpty()) {
                sentences.add(sentence);
            }
        }
        return sentences;
    }

    private static Word toWord(String token) {
        Word word = new Word();
        word.content = token.toLowerCase().replace('\u2019', '\'');
        word.chinese = token.charAt(0) >= '\u4e00';
        if (word.chinese) {
            String pinyin = pinyinOf(token.charAt(0));
            word.symbol = pinyin;
            word.syllables.add(splitPinyin(pinyin));
        } else {
            addEnglishSyllables(word);
            StringBuilder symbol = new StringBuilder();
            for (List<String> syllable : word.syllables) {
                for (String phone : syllable) {
                    symbol.append(symbol.length() > 0 ? " " : "").append(phone);
                }
            }
            word.symbol = symbol.toString();
        }
        return word;
    }

    private static void addEnglishSyllables(Word word) {
        String spelled = word.content.replace("'", "");
        String letters = spelled;
        // A silent final e makes the single vowel before the last consonant long: "nice", "make".
        int longVowelAt = -1;
        if (letters.length() > 2 && letters.endsWith("e") && !isVowelLetter(letters.charAt(letters.length() - 2))) {
            letters = letters.substring(0, letters.length() - 1);
            int at = letters.length() - 2;
            if (at >= 0 && isVowelLetter(letters.charAt(at)) && (at == 0 || !isVowelLetter(letters.charAt(at - 1)))) {
                longVowelAt = at;
            }
        }
        List<String> phones = new ArrayList<>();
        int i = 0;
        while (i < letters.length()) {
            char c = letters.charAt(i);
            if (i == longVowelAt) {
                phones.add(LONG_VOWELS[VOWEL_LETTERS.indexOf(c)]);
                i++;
                continue;
            }
            if (c == 'c') {
                boolean soft = i + 1 < spelled.length() && "eiy".indexOf(spelled.charAt(i + 1)) >= 0;
                phones.add(soft ? "s" : "k");
                i++;
                continue;
            }
            if (c == 'y') {
                phones.add(i == 0 ? "y" : hasVowelLetter(letters.substring(0, i)) ? "iy" : "ay");
                i++;
                continue;
            }
            // A doubled consonant is said once: "hello", "little".
            if (i > 0 && c == letters.charAt(i - 1) && !isVowelLetter(c)) {
                i++;
                continue;
            }
            String[] match = null;
            for (String[] spelling : SPELLINGS) {
                if (letters.startsWith(spelling[0], i)) {
                    match = spelling;
                    break;
                }
            }
            if (match == null) {
                i++;
                continue;
            }
            phones.addAll(Arrays.asList(match[1].split(" ")));
            i += match[0].length();
        }
        // Consonants before a vowel open its syllable; consonants after the last vowel close it.
        List<String> current = new ArrayList<>();
        for (String phone : phones) {
            if (VOWELS.contains(phone) && containsVowel(current)) {
                List<String> onset = new ArrayList<>();
                while (!current.isEmpty() && !VOWELS.contains(current.get(current.size() - 1))) {
                    onset.add(0, current.remove(current.size() - 1));
                }
                if (onset.size() > 1) {
                    current.add(onset.remove(0));
                }
                word.syllables.add(current);
                current = onset;
            }
            current.add(phone);
        }
        if (!current.isEmpty()) {
            word.syllables.add(current);
        }
        if (word.syllables.isEmpty()) {
            word.syllables.add(new ArrayList<>(Arrays.asList(word.content)));
        }
    }

    private static boolean containsVowel(List<String> phones) {
        for (String phone : phones) {
            if (VOWELS.contains(phone)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVowelLetter(char c) {
        return VOWEL_LETTERS.indexOf(c) >= 0;
    }

    private static boolean hasVowelLetter(String letters) {
        for (int i = 0; i < letters.length(); i++) {
            if (isVowelLetter(letters.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static String pinyinOf(char c) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (Exception e) {
            // falls through to the character itself
        }
        return String.valueOf(c);
    }

    private static List<String> splitPinyin(String pinyin) {
        List<String> phones = new ArrayList<>();
        for (String initial : INITIALS) {
            if (pinyin.startsWith(initial) && pinyin.length() > initial.length()) {
                phones.add(initial);
                phones.add(pinyin.substring(initial.length()));
                return phones;
            }
        }
        phones.add(pinyin);
        return phones;
    }
}
