/*
 * Keeps an ordered list of name/value header pairs and answers the inspector's header queries from
 * it, by index or by case-insensitive name. Subclasses fill the protected list, either directly or
 * through addHeader, which normalizes names and values first. The content helpers read back from
 * the same list.
 */
package com.alibaba.aliweex.interceptor;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.taobao.weex.devtools.inspector.network.NetworkEventReporter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsHeadersDescriptor implements NetworkEventReporter.InspectorHeaders {

    protected List<Pair<String, String>> headers = new ArrayList<>();

    protected void addHeader(String name, String value) {
        Pair<String, String> pair = new Pair<>(nonNull(name), strip(value));
        headers.add(pair);
    }

    @Override
    public int headerCount() {
        return headers.size();
    }

    @Override
    public String headerName(int index) {
        return headers.get(index).first;
    }

    @Override
    public String headerValue(int index) {
        return headers.get(index).second;
    }

    @Nullable
    @Override
    public String firstHeaderValue(String name) {
        // The first matching pair wins, so if Content-Type was added twice, only the earlier value
        // is returned.
        for (Pair<String, String> pair : headers) {
            if (pair.first != null && pair.first.equalsIgnoreCase(name)) {
                return pair.second;
            }
        }
        return null;
    }

    public String contentType() {
        String contentType = firstHeaderValue("Content-Type");
        return contentType == null ? "text/plain" : contentType;
    }

    public String contentEncoding() {
        return firstHeaderValue("Content-Encoding");
    }

    /**
     * -1 means unknown. It is returned both when the header is absent and when its value is not an
     * integer, e.g. "12kb".
     */
    public int contentLength() {
        String contentLength = firstHeaderValue("Content-Length");
        if (contentLength != null) {
            try {
                return Integer.parseInt(contentLength);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Removes only the first '[' and the first ']', so "[a][b]" becomes "a[b]".
     */
    private String strip(String value) {
        return value != null ? value.replaceFirst("\\[", "").replaceFirst("\\]", "") : value;
    }

    private String nonNull(String value) {
        if (value == null) {
            return "NULL";
        }
        return value;
    }
}
