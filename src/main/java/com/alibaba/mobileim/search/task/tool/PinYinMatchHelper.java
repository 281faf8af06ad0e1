package com.alibaba.mobileim.search.task.tool;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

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

    /**
     * The title with every occurrence of the keyword in the given colour.
     */
    public static SpannableString matcherSearchTitle(int color, String title, String keyword) {
        SpannableString s = new SpannableString(title == null ? "" : title);
        if (TextUtils.isEmpty(keyword) || title == null) {
            return s;
        }
        int from = title.indexOf(keyword);
        while (from >= 0) {
            s.setSpan(new ForegroundColorSpan(color), from, from + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = title.indexOf(keyword, from + keyword.length());
        }
        return s;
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
