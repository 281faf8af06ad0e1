/*
 * Extracts a user id from a URL that starts with one fixed prefix. It takes the text between the
 * "#!dialog-" marker and the next hyphen, Base64-decodes it and reads the bytes as UTF-8. A
 * missing prefix, marker or closing hyphen returns an empty string.
 */
package com.alibaba.mobileim;

import android.util.Base64;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;

class TbWwChatOverrideHandler {

    private static String TB_WW_OVERRIDE_URL = "http://h5.m.taobao.com/ww/index.htm";
    private String indexStartStr = "#!dialog-";

    String handle(String url) {
        if (!url.startsWith(TB_WW_OVERRIDE_URL)) {
            return "";
        }

        int index = url.indexOf(indexStartStr);
        if (index == -1) {
            return "";
        }

        int startPos = index + indexStartStr.length();
        // For example, in ...#!dialog-abc-x the id part is "abc"; with no hyphen after the marker
        // the result is empty.
        int endPos = url.indexOf("-", startPos);
        if (endPos == -1) {
            return "";
        }
        String bellowdId = url.substring(startPos, endPos);

        String userId = "";
        try {
            userId = new String(Base64.decode(bellowdId, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            WxLog.w("TbWwChatOverrideHandler", "handle", e);
        }

        return userId;
    }
}
