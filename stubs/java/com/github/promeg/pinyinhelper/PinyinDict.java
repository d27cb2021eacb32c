// Stand-in for TinyPinyin (com.github.promeg.pinyinhelper): a dictionary of words whose readings
// override the character table.
package com.github.promeg.pinyinhelper;

import java.util.Set;

public interface PinyinDict {

    Set<String> words();

    String[] toPinyin(String word);
}
