package com.alibaba.mobileim.xblink.connect;

import java.util.HashMap;
import java.util.Map;

/**
 * Status, headers (lower-case names) and body of one HTTP exchange; code 0 when no answer came.
 */
public class HttpResponse {

    private int httpCode;
    private byte[] data;
    private Map<String, String> headers = new HashMap<String, String>();

    public int getHttpCode() {
        return httpCode;
    }

    void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isSuccess() {
        return httpCode == 200 && data != null;
    }
}
