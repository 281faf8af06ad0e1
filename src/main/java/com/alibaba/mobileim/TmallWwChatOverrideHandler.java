/*
 * Recognises URLs that begin with one of the listed prefixes and reads their to_user query
 * parameter. It Base64-decodes that value and returns the bytes read as GBK text. A URL with no
 * matching prefix or no to_user parameter yields an empty string.
 */
package com.alibaba.mobileim;

import android.net.Uri;
import android.util.Base64;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.UnsupportedEncodingException;

class TmallWwChatOverrideHandler {

    private static final String[] TMALL_WW_OVERRIDE_URL = {
            "http://im.waptest.taobao.com/ww/ad_ww_dialog.htm",
            "http://im.m.taobao.com/ww/ad_ww_dialog.htm",
            "http://im.wapa.taobao.com/ww/ad_ww_dialog.htm",
            "http://im.waptest.taobao.com/ww/ad_ww_dialog.htm"
    };

    String handle(String url) {
        if (!url.startsWith(TMALL_WW_OVERRIDE_URL[0])
                && !url.startsWith(TMALL_WW_OVERRIDE_URL[1])
                && !url.startsWith(TMALL_WW_OVERRIDE_URL[2])
                && !url.startsWith(TMALL_WW_OVERRIDE_URL[3])) {
            return "";
        }

        Uri uri = Uri.parse(url);
        String bellowdId = uri.getQueryParameter("to_user");
        // getQueryParameter returns null when the parameter is absent, and that case falls through
        // to the empty result.
        if (bellowdId != null) {
            String userId = "";
            try {
                userId = new String(Base64.decode(bellowdId, Base64.DEFAULT), "GBK");
                return userId;
            } catch (UnsupportedEncodingException e) {
                WxLog.w("TmallWwChatOverrideHandler", "handle", e);
            }
        }

        return "";
    }
}
