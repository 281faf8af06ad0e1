/*
 * Static checks used by the checkers: whether text equals the value AppHelper returns for the
 * context, whether a URL without its query does, and whether the device has a connected network.
 */
package com.taobao.taopassword.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

public class TaoPasswordUtils {
    /**
     * Only an exact, non-empty match counts; a NumberFormatException from the lookup is printed
     * and treated as no match.
     */
    public static boolean isValidCache(Context context, String text) {
        boolean isValid = false;
        try {

            String value = AppHelper.get(context);


            Log.i("TaoPasswordUtils", "isValidCache value= " + value + "  text=" + text);
            if ((!TextUtils.isEmpty(value)) && (value.equals(text))) {
                isValid = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isValid;
    }

    public static boolean isHistory(Context context, String url) {
        boolean valid = false;

        Log.i("TaoPasswordUtils", "isHistory url=" + url);

        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
            Log.i("TaoPasswordUtils", "isHistory shortUrl=" + url);
            if (!TextUtils.isEmpty(url)) {
                valid = isValidCache(context, url);
            }
        }

        return valid;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        // Returns true only when an active network exists, is connected and is in state CONNECTED;
        // anything else logs and returns false.
        if (connMgr != null) {
            android.net.NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
            if ((activeInfo != null) && (activeInfo.isConnected())) {
                boolean isAvaiable = activeInfo.getState() == NetworkInfo.State.CONNECTED;
                if (isAvaiable) {
                    return true;
                }
            }
        }
        Log.i("TaoPasswordUtils", "isNetworkAvailable 网络不可用");
        return false;
    }
}
