/*
 * Recognises chat links and opens a P2P chat for them. isUrlFilter returns true only when the
 * URL's host is HOST, HOST1 or HOST2, its path is exactly PATH, and the text of its fragment
 * before the first "-" equals FRAGMENT_PART1; any parse error yields false. resolveUrl takes the
 * fragment text after the first "-", Base64-decodes it into an account name, adds a prefix when
 * the name starts with neither checked prefix, and starts the chat intent from the given context.
 */
package com.alibaba.mobileim.ui.windvane;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.wxlib.util.Base64Util;

public class ChattingActivityFilterItem implements UrlOverrideHelper.UrlOverrideItem {

    private static final String HOST = "h5.m.taobao.com";
    private static final String HOST2 = "h5.wapa.taobao.com";
    private static final String HOST1 = "h5.waptest.taobao.com";

    private static final String PATH = "/ww/index.htm";
    private static final String FRAGMENT_PART1 = "!dialog";

    @Override
    public boolean isUrlFilter(String url) {
        boolean result = false;
        String host, path, fragment;
        boolean part1;
        boolean part2;
        boolean part3;
        try {
            Uri uri = Uri.parse(url);
            path = uri.getPath();
            host = uri.getHost();
            fragment = uri.getFragment();
            part1 = TextUtils.equals(host, HOST)
                    || TextUtils.equals(host, HOST1)
                    || TextUtils.equals(host, HOST2);
            part2 = TextUtils.equals(path, PATH);
            part3 = false;
            // Example: fragment "!dialog-abc" splits into "!dialog" and "abc", so part3 is true. A
            // fragment of just "!dialog" also matches, because split then returns the whole
            // string.
            try {
                part3 = TextUtils.isEmpty(fragment) ? false
                        : TextUtils.equals(fragment.split("-")[0], FRAGMENT_PART1);
            } catch (Exception e) {

            }
            result = part1 && part2 && part3;

        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Opens a P2P chat with the account that is Base64-encoded after the "-" in the URL fragment.
     *
     * @param context
     * @param url
     */
    @Override
    public void resolveUrl(Context context, String url) {
        try {
            // A null fragment, or a fragment with no "-", throws here. The catch then swallows the
            // error and no chat is started.
            String part3 = Uri.parse(url).getFragment().split("-")[1];

            String name = Base64Util.decode(part3);
            if(name!=null&&!name.startsWith("cnhhupan")&&!name.startsWith("cntaobao")){
                name = AccountUtils.addCnhHupanPrefix(name);
            }
            Intent p2pIntent = ChattingUtil.getP2PIntent(context, name);
            context.startActivity(p2pIntent);
        } catch (Exception e) {

        }
    }

}
