/*
 * Small UI helpers: a megabyte size formatter, a short toast, and fallback error text for download
 * or preview URL requests.
 */
package com.alibaba.mobileim.filetransfer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Utils {
    /**
     * Divides by 1048576 and picks precision by magnitude, with write100 dropping decimals as
     * values grow. E.g. 5767168 bytes is 5.5, giving "5.5 M" with write100 and "5.50 M" without.
     * String.format uses the default locale, so the decimal mark may vary.
     */
    public static String formatFileSizeM(long size, boolean write100) {
        float f = size / (1024f * 1024f);
        String result;
        if (f < 1) {
            result = String.format("%.2f", f);//0.xx
        } else if (f < 10) {
            if(write100){
                result = String.format("%.1f", f);//x.x
            }else{
                result = String.format("%.2f", f);//x.xx
            }

        } else if (f < 100) {
            if(write100){
                result = String.format("%.0f", f);//xx
            }else{
                result = String.format("%.2f", f);//xx.xx
            }
        } else {
            result = String.format("%.0f", f);//xxx
        }
        return result + " M";
    }


    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * A non-empty message is returned unchanged. Otherwise the key picks a specific text with the
     * code appended, or a generic retry text for any other or null key.
     */
    public static String getErrorTip(int code, String message, String key) {
        if (TextUtils.isEmpty(message)) {
            if (key != null && key.equals("getDownloadUrl")) {
                message = "获取下载地址失败,code = " + code;
            } else if (key != null && key.equals("getPreviewUrl")) {
                message = "获取预览地址失败,code = " + code;
            } else {
                message ="服务器开小差了，请稍后再试";
            }
        }
        return message;
    }
}
