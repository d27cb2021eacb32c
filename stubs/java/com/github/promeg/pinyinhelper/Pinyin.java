// Stand-in for TinyPinyin (com.github.promeg.pinyinhelper): Chinese to pinyin, upper case, no tone
// marks, ü as V. The character table is pinyin4j's (first reading of each character); words of
// the dictionaries given to init() override it, longest match first.
package com.github.promeg.pinyinhelper;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.List;

public final class Pinyin {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static List<PinyinDict> dicts = new ArrayList<>();

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    public static void init(Config config) {
        dicts = config == null ? new ArrayList<PinyinDict>() : new ArrayList<>(config.dicts);
    }

    public static boolean isChinese(char c) {
        return readingOf(c) != null;
    }

    public static String toPinyin(char c) {
        String reading = readingOf(c);
        return reading != null ? reading : String.valueOf(c);
    }

    public static String toPinyin(String str, String separator) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            String word = longestWordAt(str, i);
            String[] readings;
            if (word != null) {
                readings = readingsOf(word);
                i += word.length();
            } else {
                readings = new String[]{toPinyin(str.charAt(i))};
                i++;
            }
            for (String reading : readings) {
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(reading);
            }
        }
        return result.toString();
    }

    private static String longestWordAt(String str, int start) {
        String best = null;
        for (PinyinDict dict : dicts) {
            for (String word : dict.words()) {
                if (str.startsWith(word, start) && (best == null || word.length() > best.length())) {
                    best = word;
                }
            }
        }
        return best;
    }

    private static String[] readingsOf(String word) {
        for (PinyinDict dict : dicts) {
            String[] readings = dict.toPinyin(word);
            if (readings != null) {
                return readings;
            }
        }
        return new String[0];
    }

    private static String readingOf(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    public static final class Config {
        private final List<PinyinDict> dicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinDict dict) {
            if (dict != null) {
                dicts.add(dict);
            }
            return this;
        }
    }
}
