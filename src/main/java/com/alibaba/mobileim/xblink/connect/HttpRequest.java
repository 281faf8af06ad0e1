/*
 * Describes one GET for HttpConnector: the URL, the headers to send (empty by default), and
 * whether redirects are followed (true by default).
 */
package com.alibaba.mobileim.xblink.connect;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    private final String url;
    private Map<String, String> headers = new HashMap<String, String>();
    private boolean redirect = true;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null is replaced by a new empty map, so syncConnect can always iterate the headers.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }
}
