/*
 * Builds a short toast from an optional action title and detail message, and shows nothing when
 * both are empty.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 类说明：Toast提示
 */
public class ErrorToast {
    private static String appendComma(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            msg += "，";
        }
        return msg;
    }

     public static void show(Context context, String title, String msg) {

        String fixMsg = "";
        if (!TextUtils.isEmpty(title)) {
            fixMsg += title + "失败";
        }
        if (!TextUtils.isEmpty(msg)) {
            // A title T and message M give "T失败，M"; with no title the comma is skipped and the
            // text is just M.
            fixMsg = appendComma(fixMsg) + msg;
        }
        if (!TextUtils.isEmpty(fixMsg)) {
            Toast.makeText(context, fixMsg, Toast.LENGTH_SHORT).show();
        }
    }

}
