/*
 * Checks that a URL carries a valid sm query parameter, returning the URL unchanged when the sign
 * matches and an empty string otherwise. verifyUrl takes the sm value with getSmFromUrl and strips
 * that parameter with removeSmFromUrl. It then compares the value with the sign the configured
 * URLEncryptAdapter reports after encrypting the stripped URL. Both helpers split the query on &
 * and act only on the first parameter that starts with sm=.
 */
package com.taobao.taopassword.check;

import android.text.TextUtils;
import android.util.Log;

import com.taobao.taopassword.config.UrlEncryptConfig;
import com.taobao.taopassword.url.URLEncryptAdapter;

public class DefaultUrlVerifyAdapter
    implements UrlVerifyAdapter {
    @Override
    public String verifyUrl(String url) {
        Log.i("DefaultUrlVerifyAdapter", "verifyURL url=" + url);

        // An empty input, a missing or empty sm value and a sign mismatch all give an empty
        // result, which TPUrlChecker skips.
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else {
            String smStr = getSmFromUrl(url);
            Log.i("DefaultUrlVerifyAdapter", "verifyURL checkSign=" + smStr);
            if (TextUtils.isEmpty(smStr)) {
                url = "";
            } else {
                String subUrl = removeSmFromUrl(url);
                Log.i("DefaultUrlVerifyAdapter", "verifyURL after remove sm url=" + subUrl);

                // getSign is read only after encryptURL has handled the stripped URL; signUrl
                // itself is only logged.
                URLEncryptAdapter encryptAdapter = UrlEncryptConfig.getURLEncryptAdapter();
                String signUrl = encryptAdapter.encryptURL(subUrl);
                String signStr = encryptAdapter.getSign();

                Log.i("DefaultUrlVerifyAdapter", "verifyURL  sign=" + signStr + "  signUrl=" + signUrl);
                if (!smStr.equals(signStr)) {
                    url = "";
                }
            }
        }
        return url;
    }

    /**
     * Returns the text after sm= in the first matching parameter, or null when there is no ?, the
     * ? ends the URL, or no parameter starts with sm=; a bare sm= yields an empty string.
     */
    private static String getSmFromUrl(String url) {
        String result = null;

        int index = url.indexOf("?");
        if ((index != -1) && (index + 1 != url.length())) {
            String paramstr = url.substring(index + 1);
            if (!TextUtils.isEmpty(paramstr)) {
                String[] array = paramstr.split("&");
                Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl paramstr=" + paramstr + " array.size=" + array.length);
                String smstr = null;
                for (int i = 0; i < array.length; i++) {
                    String str = array[i];


                    Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl array[" + i + "]=" + array[i]);
                    if (str.startsWith("sm=")) {
                        smstr = array[i];
                        break;
                    }
                }
                if (!TextUtils.isEmpty(smstr)) {
                    result = smstr.substring(3);
                }
            }
            Log.i("DefaultUrlVerifyAdapter", "getSMFromURL smstr=" + result);
        }
        return result;
    }

    /**
     * Removes the first sm= parameter along with one adjacent separator, drops a lone trailing ?,
     * and returns a URL without ? as it is.
     */
    private static String removeSmFromUrl(String url) {
        String result = url;

        int index = url.indexOf("?");
        if (index != -1) {
            if (index + 1 == url.length()) {
                result = url.substring(0, index);
            } else {
                String paramstr = url.substring(index + 1);
                if (!TextUtils.isEmpty(paramstr)) {
                    String[] array = paramstr.split("&");
                    Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl paramstr=" + paramstr + " array.size=" + array.length);
                    String smstr = null;
                    for (int i = 0; i < array.length; i++) {
                        Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl array[" + i + "]=" + array[i]);

                        if (array[i].startsWith("sm=")) {
                            smstr = array[i];
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(smstr)) {
                        int smIndex = url.indexOf(smstr);
                        int endIndex = smIndex + smstr.length() + 1;
                        if (url.length() > endIndex) {
                            result = url.substring(0, smIndex) + url.substring(endIndex);
                        } else {
                            result = url.substring(0, smIndex - 1);
                        }
                    }
                }
                Log.i("DefaultUrlVerifyAdapter", "removeSmFromUrl subUrl=" + result);
            }
        }
        return result;
    }
}
