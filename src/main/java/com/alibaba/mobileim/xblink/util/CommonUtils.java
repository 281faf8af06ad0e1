/*
 * Static helpers for HTTP caching and package versions. They pick the MIME type and charset out of
 * a Content-Type value, turn max-age and HTTP dates into milliseconds, and compare dotted version
 * strings. For empty or unreadable input the parsers return null or 0 instead of throwing.
 */
package com.alibaba.mobileim.xblink.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reading HTTP cache headers, and comparing version strings.
 */
public class CommonUtils {

    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private static SimpleDateFormat httpDateFormat() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The US locale
        // and GMT zone make day names, month names and the zone match HTTP dates.
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    public static boolean isHtml(String mimeType) {
        // A case-insensitive substring match, so "application/xhtml+xml" also counts.
        return mimeType != null && mimeType.toLowerCase(Locale.US).contains("html");
    }

    public static boolean isImage(String mimeType) {
        // Any type starting with "image", such as "image/png"; the match ignores case.
        return mimeType != null && mimeType.toLowerCase(Locale.US).startsWith("image");
    }

    /**
     * "text/html; charset=gbk" gives "text/html".
     */
    public static String parseMimeType(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return null;
        }
        int semicolon = contentType.indexOf(';');
        // Whatever comes before the first semicolon, trimmed, so "text/html ; q" gives
        // "text/html".
        return (semicolon < 0 ? contentType : contentType.substring(0, semicolon)).trim();
    }

    /**
     * "text/html; charset=gbk" gives "gbk"; null when there is none.
     */
    public static String parseCharset(String contentType) {
        if (TextUtils.isEmpty(contentType)) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String p = part.trim();
            // The "charset=" key matches in any case, but the value is returned as written.
            if (p.toLowerCase(Locale.US).startsWith("charset=")) {
                return p.substring("charset=".length()).trim();
            }
        }
        return null;
    }

    /**
     * The max-age of a Cache-Control header in milliseconds; 0 when it has none.
     */
    public static long parseMaxAge(String cacheControl) {
        if (TextUtils.isEmpty(cacheControl)) {
            return 0;
        }
        for (String part : cacheControl.split(",")) {
            // Lower-cased before matching, so "public, Max-Age=60" gives 60000.
            String p = part.trim().toLowerCase(Locale.US);
            if (p.startsWith("max-age=")) {
                try {
                    return Long.parseLong(p.substring("max-age=".length()).trim()) * 1000;
                } catch (NumberFormatException e) {
                    // A non-numeric value gives 0, the same as having no max-age.
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * An HTTP date in milliseconds; 0 when it cannot be read.
     */
    public static long parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            return httpDateFormat().parse(date).getTime();
        } catch (ParseException e) {
            // A date in any other layout gives 0 rather than an error.
            return 0;
        }
    }

    public static String formatDate(long time) {
        return httpDateFormat().format(new Date(time));
    }

    /**
     * Compares dotted versions part by part as numbers: "1.10" is newer than "1.9".
     */
    public static int compareVer(String v1, String v2) {
        // A null version has no parts, so null compares equal to "0" or "".
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        // Missing parts count as 0, so "1.0" equals "1". Each part compares as an int, so "1.10"
        // against "1.9" finds 10 > 9 and returns 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * A non-numeric or empty part reads as 0, so "1.a" equals "1.0".
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
