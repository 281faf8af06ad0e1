/*
 * Checks that the open internet answers. When the status object reports no network, it fails at
 * once; otherwise it sends one HTTP request to CHECK_URL, and only a 2xx code counts as success.
 * Every path, including the early exit and the IOException path, writes its report lines to
 * internet_check.txt before returning. Each failure uses ERROR_NO_NETWORK with a tip for the user.
 */
package com.alibaba.mobileim.channel.flow.processor;

import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the internet can be reached at all: a request to a well known site (www.baidu.com).
 * Without a network, or when the site cannot be reached, the run stops with the network hint
 * (error 201).
 */
public class BaiduProcessor extends FileLogProcessor {

    public static final String CHECK_URL = "http://www.baidu.com/";
    private static final int TIMEOUT = 10000;

    private final WXInfoStatus mStatus;

    public BaiduProcessor(WXInfoStatus status, String logFileRoot) {
        super(logFileRoot);
        mStatus = status;
    }

    @Override
    public ProcessResult process() {
        // Skips the request when the device reports no network, so the check does not sit through
        // the connect and read timeouts for nothing.
        if (!mStatus.isNetworkAvailable()) {
            report("no network");
            flushReport("internet_check.txt");
            return ProcessResult.fail(ProcessResult.ERROR_NO_NETWORK, "网络不可用，请检查网络设置", true,
                    new TipInfo("网络不可用", "请打开网络设置，设置可用网络"));
        }
        HttpURLConnection conn = null;
        long start = System.currentTimeMillis();
        try {
            conn = (HttpURLConnection) new URL(CHECK_URL).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Redirects are not followed, so an answer that redirects (a 3xx code) fails the check
            // instead of reaching the page it points to.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            report(CHECK_URL + " -> " + code + " (" + (System.currentTimeMillis() - start) + "ms)");
            flushReport("internet_check.txt");
            if (code >= 200 && code < 300) {
                return ProcessResult.ok(null);
            }
            return ProcessResult.fail(ProcessResult.ERROR_NO_NETWORK, "无法访问互联网", true,
                    new TipInfo("无法访问互联网", "网络可能需要认证或被限制，请检查网络设置"));
        } catch (IOException e) {
            report(CHECK_URL + " failed: " + e);
            flushReport("internet_check.txt");
            return ProcessResult.fail(ProcessResult.ERROR_NO_NETWORK, "无法访问互联网", true,
                    new TipInfo("无法访问互联网", "请检查网络设置：" + e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public String getTaskDesc() {
        return "互联网连接";
    }
}
