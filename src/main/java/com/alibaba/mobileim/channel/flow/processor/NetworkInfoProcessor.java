/*
 * Records the network type, connected state, local IP and name lookups into network_info.txt, then
 * fails with ERROR_NO_NETWORK when no network is available. The report is flushed before that
 * check, so the file is written in both outcomes.
 */
package com.alibaba.mobileim.channel.flow.processor;

import com.alibaba.mobileim.channel.flow.WXInfoStatus;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.TipInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Notes the network (type, own address, how names resolve) for the report; no network ends the
 * run with a hint to the network settings.
 */
public class NetworkInfoProcessor extends FileLogProcessor {

    private static final String[] HOSTS = {"localhost", "www.baidu.com"};

    private final WXInfoStatus mStatus;

    public NetworkInfoProcessor(WXInfoStatus status, String logFileRoot) {
        super(logFileRoot);
        mStatus = status;
    }

    @Override
    public ProcessResult process() {
        boolean available = mStatus.isNetworkAvailable();
        report("network: " + mStatus.getNetworkType() + (available ? " connected" : " not connected"));
        report("local ip: " + mStatus.getLocalIpAddress());
        // Each host is resolved in turn and timed. A failed lookup is only reported, and the loop
        // goes on with the next host.
        for (String host : HOSTS) {
            long start = System.currentTimeMillis();
            try {
                InetAddress[] addresses = InetAddress.getAllByName(host);
                StringBuilder sb = new StringBuilder();
                for (InetAddress a : addresses) {
                    sb.append(a.getHostAddress()).append(' ');
                }
                report("dns " + host + " -> " + sb + "(" + (System.currentTimeMillis() - start) + "ms)");
            } catch (UnknownHostException e) {
                report("dns " + host + " failed: " + e.getMessage());
            }
        }
        flushReport("network_info.txt");
        // Lookups have already run even without a network, so the report shows how resolution
        // behaves offline.
        if (!available) {
            return ProcessResult.fail(ProcessResult.ERROR_NO_NETWORK, "网络不可用", true,
                    new TipInfo("网络不可用", "请检查手机的网络设置"));
        }
        return ProcessResult.ok(null);
    }

    @Override
    public String getTaskDesc() {
        return "网络信息";
    }
}
