/*
 * Detects a password in text by matching the regex from CheckConfig, and marks it as the app's own
 * when TaoPasswordUtils.isValidCache finds it equal to the cached value. A match sets
 * isTaoPassword and tpType tao; no match leaves isTaoPassword false and tpType untouched.
 */
package com.taobao.taopassword.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.config.CheckConfig;
import com.taobao.taopassword.data.TPStatus;
import com.taobao.taopassword.helper.TaoPasswordUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TPPasswordChecker
        implements ITPChecker {
    @Override
    public TPStatus check(Context context, String content, boolean isExamination) {
        TPStatus status = new TPStatus();
        status.isSelf = false;

        String password = null;
        password = extractPassword(content);

        Log.i("TPPasswordChecker", "check password=" + password);
        if ((password == null) || (TextUtils.isEmpty(password))) {
            status.isTaoPassword = false;
        }
        else
        {
            boolean isValidCache = TaoPasswordUtils.isValidCache(context, password);
            if (isValidCache) {
                status.isSelf = true;
            }
            status.isTaoPassword = true;
            status.tpType = "tao";
        }
        return status;
    }

    /**
     * Compiles the configured pattern on each call and returns the first match anywhere in
     * content, or null when nothing matches.
     */
    private String extractPassword(String content) {
        String password = null;

        String regex = CheckConfig.getRegex();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            password = matcher.group();
        }
        return password;
    }
}
