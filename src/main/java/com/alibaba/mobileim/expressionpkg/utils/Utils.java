package com.alibaba.mobileim.expressionpkg.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers of the expression package store; file sizes and toasts as for file transfer. An
 * expression's url carries its image data as query parameters: fileId, suffix, width and height.
 */
public class Utils extends com.alibaba.mobileim.filetransfer.utils.Utils {

    /**
     * 手淘
     */
    public static boolean isTB() {
        return IMChannel.getAppId() == 3;
    }

    /**
     * 千牛
     */
    public static boolean isQianNiu() {
        return IMChannel.getAppId() == 1;
    }

    /**
     * The fileId minus its extension, so "...?fileId=ab12.gif" gives "ab12"; without a usable
     * fileId, the MD5 of the whole url.
     */
    public static String safeGetMd5(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileId = URLUtil.isNetworkUrl(url) ? Uri.parse(url).getQueryParameter("fileId") : null;
        int position = fileId == null ? -1 : fileId.lastIndexOf(".");
        return position == -1 ? WXUtil.getMD5Value(url) : fileId.substring(0, position);
    }

    /**
     * The suffix parameter, else the extension of the fileId or of the path; "" when none.
     */
    public static String safeGetSuffix(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        String suffix = uri.isHierarchical() ? uri.getQueryParameter("suffix") : null;
        if (!TextUtils.isEmpty(suffix)) {
            return suffix;
        }
        String name = uri.isHierarchical() ? uri.getQueryParameter("fileId") : null;
        if (TextUtils.isEmpty(name)) {
            name = uri.getPath() != null ? uri.getPath() : url;
        }
        int position = name.lastIndexOf(".");
        return position == -1 || name.indexOf('/', position) != -1 ? "" : name.substring(position + 1);
    }

    public static int safeGetWidth(String url) {
        return safeGetInt(url, "width");
    }

    public static int safeGetHeight(String url) {
        return safeGetInt(url, "height");
    }

    private static int safeGetInt(String url, String key) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        try {
            Uri uri = Uri.parse(url);
            return uri.isHierarchical() ? Integer.parseInt(uri.getQueryParameter(key)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The creation time in milliseconds as text, from milliseconds or "yyyy-MM-dd HH:mm:ss";
     * null when it is neither.
     */
    public static String safeGetGmtCreate(String gmtCreate) {
        if (TextUtils.isEmpty(gmtCreate)) {
            return null;
        }
        try {
            return String.valueOf(Long.parseLong(gmtCreate.trim()));
        } catch (NumberFormatException e) {
            try {
                return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(gmtCreate.trim()).getTime());
            } catch (ParseException e1) {
                return null;
            }
        }
    }
}
