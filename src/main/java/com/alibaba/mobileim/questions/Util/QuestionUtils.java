/*
 * Extracts the human-readable part of an error string.
 */
package com.alibaba.mobileim.questions.Util;

import android.text.TextUtils;

/**
 * 问答类util
 */

public class QuestionUtils {
    private static final String FIRST_COLON = ":";
    private static final String ERR_TRACE = "ErrTrace:";

    /**
     * 解析mtop接口返回的错误msg，需要提前截取，屏蔽ErrTrace及以后的字符串
     * @param fullErrorMsg 接口返回的全部字符串
     * @return 解析后的失败msg
     */
    public static String resolveMtopErrorMsg(String fullErrorMsg) {
        String targetErrorMsg = null;
        if (!TextUtils.isEmpty(fullErrorMsg)) {
            if (fullErrorMsg.contains(FIRST_COLON) && fullErrorMsg.contains(ERR_TRACE)) {
                int colonIndex = fullErrorMsg.indexOf(FIRST_COLON);
                int errTraceIndex = fullErrorMsg.indexOf(ERR_TRACE);
                // Returns the text between the first ":" and "ErrTrace:", untrimmed, or null.
                // Because "ErrTrace:" contains a colon itself, "ErrTrace:x" gives colonIndex 8 and
                // errTraceIndex 0, so it returns null.
                if (errTraceIndex > colonIndex) {
                    targetErrorMsg = fullErrorMsg.substring(colonIndex+1, errTraceIndex);
                }
            }
        }
        return targetErrorMsg;
    }
}
