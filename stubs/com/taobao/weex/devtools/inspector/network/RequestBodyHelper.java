/*
 * Stands in for the Weex devtools helper that keeps a copy of a request body for display
 * (weex devtools): the body is written to a sink, un-gzipped when so encoded, and read back.
 */
package com.taobao.weex.devtools.inspector.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class RequestBodyHelper {
    private ByteArrayOutputStream deflated;
    private boolean gzip;

    public OutputStream createBodySink(String contentEncoding) {
        deflated = new ByteArrayOutputStream();
        gzip = "gzip".equalsIgnoreCase(contentEncoding);
        return deflated;
    }

    public byte[] getDisplayBody() throws IOException {
        if (deflated == null) {
            throw new IllegalStateException("no body sink was made");
        }
        byte[] raw = deflated.toByteArray();
        if (!gzip) {
            return raw;
        }
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
