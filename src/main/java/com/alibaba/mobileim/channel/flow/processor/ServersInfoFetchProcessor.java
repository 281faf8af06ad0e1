/*
 * Tests two servers and collects each failure as a user-facing line. It opens a TCP connection to
 * the last login address when one is given, and sends a raw HTTP request to HttpChannel's web API
 * domain, with an HttpURLConnection attempt as a second chance. The report goes to
 * servers_info.txt. Any collected failure yields an ERROR_SERVER result whose tip lists all of
 * them. An unparsable web address is only reported and is not counted as a failure.
 */
package com.alibaba.mobileim.channel.flow.processor;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.mobileim.channel.flow.socket.HttpSocketRequest;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Whether the IM servers can be reached: a connection to the address of the last successful
 * login ("ip:port", when known) and a request to the web service (HttpChannel's domain). A
 * failure is reported and the run goes on.
 */
public class ServersInfoFetchProcessor extends FileLogProcessor {

    private static final int TIMEOUT = 10000;

    private final WXInfoStatus mStatus;
    private final String mUserId;
    private final String mAddress;

    public ServersInfoFetchProcessor(WXInfoStatus status, String userId, String address, String logFileRoot) {
        super(logFileRoot);
        mStatus = status;
        mUserId = userId;
        mAddress = address;
    }

    @Override
    public ProcessResult process() {
        report("user " + mUserId + " network " + mStatus.getNetworkType());
        StringBuilder failures = new StringBuilder();
        if (!TextUtils.isEmpty(mAddress)) {
            String host = mAddress;
            int port = 80;
            // The last colon splits the host from the port, e.g. server:443 gives host server and
            // port 443. With no colon, or one at index 0, the whole text is the host and the port
            // stays 80.
            int colon = mAddress.lastIndexOf(':');
            if (colon > 0) {
                host = mAddress.substring(0, colon);
                try {
                    port = Integer.parseInt(mAddress.substring(colon + 1).trim());
                } catch (NumberFormatException e) {
                    // A non-numeric port also falls back to 80.
                    port = 80;
                }
            }
            if (connect(host, port)) {
                report("im server " + host + ":" + port + " reachable");
            } else {
                failures.append("消息服务器").append(mAddress).append("无法连接\n");
            }
        } else {
            report("no last login address");
        }
        String web = HttpChannel.getWxapiDomain();
        try {
            URL url = new URL(web);
            HttpSocketRequest request = new HttpSocketRequest(url.getHost(),
                    url.getPort() > 0 ? url.getPort() : url.getDefaultPort(), "GET " + url.getPath() + " HTTP/1.0");
            request.sendRequest();
            report("web server " + web + " -> " + (request.isSuccess() ? request.getStatusLine() : request.getError())
                    + " (" + request.getCostTime() + "ms)");
            // The HttpURLConnection fallback runs only when the raw socket request failed. Any
            // response code from it counts as reachable, so a line is added only when both
            // attempts fail.
            if (!request.isSuccess() && !httpReachable(web)) {
                failures.append("服务器").append(url.getHost()).append("无法访问\n");
            }
        } catch (IOException e) {
            report("bad web server address " + web);
        }
        flushReport("servers_info.txt");
        if (failures.length() > 0) {
            return ProcessResult.fail(ProcessResult.ERROR_SERVER, "服务器无法连接", false,
                    new TipInfo("服务器无法连接", failures.toString().trim()));
        }
        return ProcessResult.ok(null);
    }

    private boolean connect(String host, int port) {
        Socket socket = new Socket();
        long start = System.currentTimeMillis();
        try {
            // This only connects and sends nothing; the socket is closed in finally either way.
            socket.connect(new InetSocketAddress(host, port), TIMEOUT);
            return true;
        } catch (IOException e) {
            report("connect " + host + ":" + port + " failed: " + e + " (" + (System.currentTimeMillis() - start) + "ms)");
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private boolean httpReachable(String address) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode returns -1 when the answer is not valid HTTP, so only a real status
            // line counts.
            return conn.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String getTaskDesc() {
        return "服务器连接";
    }
}
