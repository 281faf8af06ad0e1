package com.alibaba.mobileim.xblink.config;

/**
 * The server environments of the web container: the mtop gateway and the CDN that serves the
 * container's cache configuration.
 */
public enum EnvEnum {
    ONLINE(0, "http://api.m.example/rest/api3.do", "http://h5.m.example/bizcache/"),
    PRE(1, "http://api.wapa.example/rest/api3.do", "http://h5.wapa.example/bizcache/"),
    DAILY(2, "http://api.daily.example/rest/api3.do", "http://h5.daily.example/bizcache/");

    private final int key;
    private final String mtopUrl;
    private final String cdnUrl;

    EnvEnum(int key, String mtopUrl, String cdnUrl) {
        this.key = key;
        this.mtopUrl = mtopUrl;
        this.cdnUrl = cdnUrl;
    }

    public int getKey() {
        return key;
    }

    public String getMtopUrl() {
        return mtopUrl;
    }

    public String getCDNUrl() {
        return cdnUrl;
    }
}
