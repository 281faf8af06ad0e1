/*
 * Scans text for web URLs, keeps only those the configured UrlVerifyAdapter returns non-empty, and
 * reports the first one that counts as a shared link.
 */
package com.taobao.taopassword.check;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.taobao.taopassword.config.CheckConfig;
import com.taobao.taopassword.data.TPStatus;
import com.taobao.taopassword.helper.TaoPasswordUtils;

import java.util.regex.Matcher;

public class TPUrlChecker
        implements ITPChecker {
    @Override
    public TPStatus check(Context context, String content, boolean isExamination) {
        boolean isValid = false;
        boolean valid = false;

        TPStatus status = new TPStatus();
        status.isSelf = false;

        Matcher urlMatcher = Patterns.WEB_URL.matcher(content);
        UrlVerifyAdapter adpter = CheckConfig.getUrlVerifyAdapter();
        while (urlMatcher.find()) {
            String url = urlMatcher.group();

            url = adpter.verifyUrl(url);
            if (!TextUtils.isEmpty(url)) {
                status.isSelf = false;
                isValid = TaoPasswordUtils.isHistory(context, url);
                // Outside examination mode a URL found in history is skipped, and isSelf stays
                // true only if no later URL passes verification; for example, a history URL
                // followed by a new one ends as tpType copy with isSelf false.
                if (isValid) {
                    status.isSelf = true;
                    if (!isExamination) {
                        continue;
                    }

                }

                Log.i("TPUrlChecker", "url=" + url);
                status.isTaoPassword = true;
                status.tpType = "copy";
                valid = true;
                break;
            }
        }
        // A self match alone still marks a password, though tpType then stays unset unless the
        // loop broke.
        if (status.isSelf) {
            status.isTaoPassword = true;
        } else if (!valid) {
            status.isTaoPassword = false;
        }

        return status;
    }
}
