package com.alibaba.sdk.android.media.httpdns;

/**
 * One host's address as HttpDNS resolved it, with its time to live in seconds.
 */
class HostObject {
    private String hostName;
    private String ip;
    private long ttl;
    private long queryTime;

    void setHostName(String hostName) {
        this.hostName = hostName;
    }

    void setIp(String ip) {
        this.ip = ip;
    }

    void setTtl(long ttl) {
        this.ttl = ttl;
    }

    void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    String getHostName() {
        return hostName;
    }

    String getIp() {
        return ip;
    }

    long getTtl() {
        return ttl;
    }

    long getQueryTime() {
        return queryTime;
    }

    boolean isExpired() {
        return queryTime + ttl < System.currentTimeMillis() / 1000L;
    }

    /**
     * An address is used while it lives, or after that when expired addresses are allowed.
     */
    boolean isUsable() {
        return ip != null && (!isExpired() || HttpDNSPolicy.expiredIpEnable);
    }

    @Override
    public String toString() {
        return "host: " + hostName + " ip: " + ip + " ttl: " + ttl;
    }
}
