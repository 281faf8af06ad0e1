/*
 * Turns names into pinyin spellings for search and sorting. findPinyin gives the distinct
 * toneless, lower-case readings of one character through pinyin4j with the shared FORMAT.
 * generateSpell walks a name one character at a time and multiplies those readings out into every
 * full spelling and its string of initials. convertTraditionToSimple maps traditional Chinese to
 * simplified with the platform transliterator.
 */
package com.alibaba.mobileim.utility;

import android.os.Build;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Pinyin spellings of names for search and sorting; the readings come from pinyin4j.
 */
public class PinYinUtil {

    /**
     * The two lists run in step: entry k of shortNamesList is the initials of entry k of
     * nameSpellsList.
     */
    public static class PinYinResult {
        public ArrayList<String> shortNamesList = new ArrayList<String>();
        public ArrayList<String> nameSpellsList = new ArrayList<String>();
    }

    /**
     * Shared by every call and set once in the static block below: lower case, no tone marks, and
     * ü written as v.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Every reading of one character; a character that is not Chinese stands for itself,
     * lower-cased. Returns null for white space.
     */
    public static ArrayList<String> findPinyin(char c) {
        if (Character.isWhitespace(c)) {
            return null;
        }
        ArrayList<String> result = new ArrayList<String>();
        String[] readings = null;
        try {
            readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // An unusable format is handled like a character without readings, so the character
            // falls back to itself.
            readings = null;
        }
        if (readings == null || readings.length == 0) {
            result.add(String.valueOf(Character.toLowerCase(c)));
            return result;
        }
        for (String reading : readings) {
            // Readings that differ only in tone become equal once tones are dropped, so each
            // spelling is kept once.
            if (!result.contains(reading)) {
                result.add(reading);
            }
        }
        return result;
    }

    /**
     * All combinations of the characters' readings: the full spellings and their initials.
     */
    public static PinYinResult generateSpell(String name) {
        PinYinResult result = new PinYinResult();
        if (name == null) {
            return result;
        }
        for (int i = 0; i < name.length(); i++) {
            ArrayList<String> readings = findPinyin(name.charAt(i));
            // White space adds nothing, so "A B" spells the same as "AB", giving "ab".
            if (readings == null || readings.isEmpty()) {
                continue;
            }
            ArrayList<String> spells = new ArrayList<String>();
            ArrayList<String> shorts = new ArrayList<String>();
            for (String reading : readings) {
                String first = String.valueOf(reading.charAt(0));
                // The first character with readings starts the combinations; after that each
                // reading is appended to every spelling so far, so counts multiply: two characters
                // with 2 and 3 readings give 6 spellings, grouped by the second character's
                // reading.
                if (result.nameSpellsList.isEmpty()) {
                    spells.add(reading);
                    shorts.add(first);
                } else {
                    for (int k = 0; k < result.nameSpellsList.size(); k++) {
                        spells.add(result.nameSpellsList.get(k) + reading);
                        shorts.add(result.shortNamesList.get(k) + first);
                    }
                }
            }
            result.nameSpellsList = spells;
            result.shortNamesList = shorts;
        }
        return result;
    }

    public static String convertTraditionToSimple(String text) {
        // Below API level 29 the android.icu Transliterator is not available, so the text comes
        // back unchanged.
        if (text == null || Build.VERSION.SDK_INT < 29) {
            return text;
        }
        return android.icu.text.Transliterator.getInstance("Hant-Hans").transliterate(text);
    }
}
