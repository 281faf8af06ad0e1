/*
 * Works on URL strings: it strips the query and fragment, reads a query parameter, and classifies
 * a URL by the extension of its last path segment. Every classifier goes through extension, which
 * strips the URL with filterParam first, so parameters never change the result. An empty extension
 * matches none of the checks.
 */
package com.alibaba.mobileim.xblink.util;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Sorting URLs by what they load: pages, images, other resources.
 */
public class WVUrlUtil {

    /**
     * The URL without its query and fragment.
     */
    public static String filterParam(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int q = url.indexOf('?');
        int f = url.indexOf('#');
        if (q >= 0) {
            end = q;
        }
        // Whichever of '?' or '#' comes first ends the path, so "a/b.html#x?y" gives "a/b.html".
        if (f >= 0 && f < end) {
            end = f;
        }
        return url.substring(0, end);
    }

    public static String getParamVal(String url, String name) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            return Uri.parse(url).getQueryParameter(name);
        } catch (UnsupportedOperationException e) {
            return null;
        }
    }

    private static String extension(String url) {
        String path = filterParam(url);
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // Only a dot after the last slash counts, so "/v1.2/page" has no extension while
        // "/img/A.PNG" gives "png".
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static String getMimeType(String url) {
        String ext = extension(url);
        if (ext.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static boolean isHtml(String url) {
        String ext = extension(url);
        return "html".equals(ext) || "htm".equals(ext);
    }

    public static boolean isImg(String url) {
        String ext = extension(url);
        return "png".equals(ext) || "jpg".equals(ext) || "jpeg".equals(ext) || "gif".equals(ext)
                || "webp".equals(ext) || "bmp".equals(ext);
    }

    public static boolean isRes(String url) {
        String ext = extension(url);
        return "js".equals(ext) || "css".equals(ext);
    }
}
