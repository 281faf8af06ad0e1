package com.alibaba.mobileim.channel.flow.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one raw HTTP request line over a plain socket and reads the answer, to tell whether a
 * host can be reached at all (a DNS answer alone does not say so). Blocking.
 */
public class HttpSocketRequest {

    private static final int TIMEOUT = 10000;
    private static final int MAX_ANSWER = 64 * 1024;

    private final String host;
    private final int port;
    private final String request;
    private boolean success;
    private String response;
    private String error;
    private long costTime;

    /**
     * @param request the request line, e.g. "GET / HTTP/1.0"; the Host header and the empty line
     *                are added
     */
    public HttpSocketRequest(String host, int port, String request) {
        this.host = host;
        this.port = port;
        this.request = request;
    }

    public void sendRequest() {
        long start = System.currentTimeMillis();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write((request + "\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (bos.size() < MAX_ANSWER && (n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            response = bos.toString("ISO-8859-1");
            success = response.startsWith("HTTP/");
            if (!success) {
                error = "not an HTTP answer";
            }
        } catch (IOException e) {
            success = false;
            error = e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            costTime = System.currentTimeMillis() - start;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /** the answer's status line, or null */
    public String getStatusLine() {
        if (response == null) {
            return null;
        }
        int end = response.indexOf("\r\n");
        return end < 0 ? response : response.substring(0, end);
    }

    public String getResponse() {
        return response;
    }

    public String getError() {
        return error;
    }

    public long getCostTime() {
        return costTime;
    }
}
