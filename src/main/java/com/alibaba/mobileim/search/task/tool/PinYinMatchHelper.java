package com.alibaba.mobileim.search.task.tool;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Matching a keyword against a name's pinyin spellings, full or initials.
 */
public class PinYinMatchHelper {

    /**
     * Adds item to results when the keyword is found in one of the spellings, and tells whether it was.
     */
    public static <T> boolean findPinYinsMatch(String[] shortPinyins, String[] pinyins, String keyword, List<T> results,
                                            T item) {
        if (TextUtils.isEmpty(keyword) || results == null) {
            return false;
        }
        String kw = keyword.toLowerCase(Locale.getDefault());
        if (matches(shortPinyins, kw) || matches(pinyins, kw)) {
            results.add(item);
            return true;
        }
        return false;
    }

    private static boolean matches(String[] spellings, String keyword) {
        if (spellings == null) {
            return false;
        }
        for (String spelling : spellings) {
            if (spelling != null && spelling.toLowerCase(Locale.getDefault()).contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
