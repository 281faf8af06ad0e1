/*
 * Reports a click event for a new system notice to statistics, adding the URI scheme of the
 * clicked link. sample takes the link from params[0] and tries the auto-login pattern first, then
 * the plain open pattern. On a match, the captured query is URL-decoded and parsed instead of the
 * whole link, so the scheme reported is that of the wrapped page. Title and text come from the
 * constructor.
 */
package com.alibaba.mobileim.ui.subscribemsg.sample;

import android.net.Uri;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClickSampleCB implements SampleCallback {
    private String mTitle;
    private String mText;
    /**
     * Group 1 captures everything after the question mark.
     */
    public static String OPEN_H5_AUTO_LOGIN_PATTERN= "wangwang://h5/autologinopen\\?(.+)";
    public static String OPEN_H5_PATTERN= "wangwang://h5/open\\?(.+)";

    public ClickSampleCB(String title, String text, String commonId) {
        this.mTitle = title;
        this.mText = text;
    }

    @Override
    public void sample(long pluginId, String... params) {
        String schema = "schema=";
        if (params != null && params[0] != null) {
            String h5Url=matchPathReturnParam(params[0], OPEN_H5_AUTO_LOGIN_PATTERN);
            if(TextUtils.isEmpty(h5Url)){
                h5Url=matchPathReturnParam(params[0], OPEN_H5_PATTERN);
            }
            Uri uri;
            if (!TextUtils.isEmpty(h5Url)) {
                 uri = Uri.parse(Uri.decode(h5Url));
            } else {
                 uri = Uri.parse(params[0]);
            }
            // If params or params[0] is null, the field stays "schema=" with nothing after it.
            // When the captured part decodes to an http address, the field becomes "schema=http".
            if (uri != null) {
                schema = schema + uri.getScheme();
            }
        }

        SubmsgSample
                .SampleButton("NewSystemNotify", "Click", "title=" + mTitle, "text=" + mText, schema);
    }


    /**
     * 返回正则匹配到的第一个分组，不匹配时返回空字符串
     */
    private String matchPathReturnParam(final String input,final String pattern){
        // find searches anywhere in the input, so text before the pattern still matches. An input
        // that does not match returns "".
        Pattern p=Pattern.compile(pattern);
        Matcher m=p.matcher(input);
        String ret="";
        if(m.find()){
            ret=m.group(1);
        }
        return ret;
    }


}
