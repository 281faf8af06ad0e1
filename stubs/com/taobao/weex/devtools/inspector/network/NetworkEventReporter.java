/*
 * Stands in for the Weex devtools network inspector's descriptions of a request and its answer
 * (weex devtools: no inspector runs in this build).
 */
package com.taobao.weex.devtools.inspector.network;

import java.io.IOException;

public interface NetworkEventReporter {

    interface InspectorHeaders {
        int headerCount();

        String headerName(int index);

        String headerValue(int index);

        String firstHeaderValue(String name);
    }

    interface InspectorRequest extends InspectorHeaders {
        String id();

        String friendlyName();

        Integer friendlyNameExtra();

        String url();

        String method();

        byte[] body() throws IOException;
    }

    interface InspectorResponse extends InspectorHeaders {
        String requestId();

        String url();

        int statusCode();

        String reasonPhrase();

        boolean connectionReused();

        int connectionId();

        boolean fromDiskCache();
    }
}
