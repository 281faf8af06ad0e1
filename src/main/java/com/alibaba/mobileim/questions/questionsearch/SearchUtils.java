/*
 * Sets a TextView's text with every occurrence of each comma-separated keyword drawn in a fixed
 * color and in bold. An empty source clears the view, and empty keywords show the source unstyled.
 */
package com.alibaba.mobileim.questions.questionsearch;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class SearchUtils {
    public static void setSearchKeywordTextView(TextView textView, String source,
                                                String keyWords){
        if (TextUtils.isEmpty(source)){
            textView.setText("");
            return;
        }
        if (TextUtils.isEmpty(keyWords)){
            textView.setText(source);
            return;
        }
        // For example, ",".split(",") yields an empty array, which leads to the plain-text else
        // branch below. "a,,b" yields an empty piece, which the loop skips.
        String[] keyWordsArray = keyWords.split(",");
        if (keyWordsArray != null && keyWordsArray.length > 0){
            SpannableStringBuilder spannable = new SpannableStringBuilder(source);
            // The set collapses repeated keywords, so the same text is not given duplicate spans.
            Set<String> keyWordSet = new HashSet<String>();
            for (String keyWord : keyWordsArray){
                keyWordSet.add(keyWord);
            }
            for (String currKeyWord : keyWordSet){
                if (currKeyWord.length() == 0) {
                    continue;
                }
                // 高亮并加粗每一处关键词
                int startIndex = source.indexOf(currKeyWord);
                while (startIndex >= 0){
                    ForegroundColorSpan colorSpan = new
                                    ForegroundColorSpan(0xFF1A92ED);
                    StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface
                                    .BOLD);
                    spannable.setSpan(colorSpan, startIndex, startIndex + currKeyWord
                                    .length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(boldSpan, startIndex, startIndex + currKeyWord
                                    .length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    startIndex = source.indexOf(currKeyWord, startIndex + 1);
                }
            }
            textView.setText(spannable);
        } else {
            textView.setText(source);
        }
    }
}
