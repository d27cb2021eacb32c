/*
 * Holds one scored phoneme and converts lowercase ARPABET-style symbols to IPA through a static
 * lookup table that the static initializer fills once. toIpa is shared with SyllableDetail, which
 * converts a space-separated symbol string phoneme by phoneme, while getIpa converts this
 * instance's own symbol.
 */
package com.valnoto.yyb.base.evaluation;

import java.util.HashMap;

public class Phoneme {

    /**
     * 符号
     */
    public String symbol;
    /**
     * 准确度
     */
    public int accuracy;
    /**
     * 重读
     */
    public int stress;
    /**
     * 起始时间
     */
    public int startTime;
    /**
     * 结束时间
     */
    public int endTime;

    /**
     * ARPABET TO IPA PHONEME MAP. 音标映射表
     */
    public static HashMap<String, String> phonemeMap = new HashMap<>();

    static {
        // Keys are lowercase and HashMap lookup is case-sensitive, so an uppercase symbol such as
        // "AA" is not found and comes back unchanged from toIpa.
        phonemeMap.put("aa", "ɑ:");
        phonemeMap.put("oo", "ɔ");
        phonemeMap.put("ae", "æ");
        phonemeMap.put("ah", "ʌ");
        phonemeMap.put("ao", "ɔ:");
        phonemeMap.put("aw", "aʊ");
        phonemeMap.put("ax", "ə");
        phonemeMap.put("ay", "aɪ");
        phonemeMap.put("eh", "e");
        phonemeMap.put("er", "ə:");
        phonemeMap.put("ey", "eɪ");
        phonemeMap.put("ih", "ɪ");
        phonemeMap.put("iy", "i:");
        phonemeMap.put("ow", "əʊ");
        phonemeMap.put("oy", "ɔɪ");
        phonemeMap.put("uh", "ʊ");
        phonemeMap.put("uw", "ʊ:");
        phonemeMap.put("ch", "tʃ");
        phonemeMap.put("dh", "ð");
        phonemeMap.put("hh", "h");
        phonemeMap.put("jh", "dʒ");
        phonemeMap.put("ng", "ŋ");
        phonemeMap.put("sh", "ʃ");
        phonemeMap.put("th", "θ");
        phonemeMap.put("zh", "ʒ");
        phonemeMap.put("y", "j");
        phonemeMap.put("d", "d");
        phonemeMap.put("k", "k");
        phonemeMap.put("l", "l");
        phonemeMap.put("m", "m");
        phonemeMap.put("n", "n");
        phonemeMap.put("b", "b");
        phonemeMap.put("f", "f");
        phonemeMap.put("g", "g");
        phonemeMap.put("p", "p");
        phonemeMap.put("r", "r");
        phonemeMap.put("s", "s");
        phonemeMap.put("t", "t");
        phonemeMap.put("v", "v");
        phonemeMap.put("w", "w");
        phonemeMap.put("z", "z");
        // 下面是自定义的一些拼接音
        phonemeMap.put("ar", "eə");
        phonemeMap.put("ir", "iə");
        phonemeMap.put("ur", "ʊə");
        phonemeMap.put("tr", "tr");
        phonemeMap.put("dr", "dr");
        phonemeMap.put("ts", "ts");
        phonemeMap.put("dz", "dz");

    }

    /**
     * 国际音标查找表，找不到时返回原符号
     */
    public static String toIpa(String phoneme) {
        // A non-null symbol that is absent from the table, e.g. "xx", is returned as is rather
        // than null, so callers can concatenate the results without checks.
        String ipa = phonemeMap.get(phoneme);
        return ipa != null ? ipa : phoneme;
    }


    public String getIpa() {
        // Returns null when symbol is null, because HashMap accepts null lookups and toIpa then
        // returns its input.
        return toIpa(symbol);
    }

}
