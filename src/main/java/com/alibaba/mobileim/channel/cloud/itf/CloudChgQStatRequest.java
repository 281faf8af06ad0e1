package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Turns cloud message sync on (stat 1) or off (stat 0).
 */
public class CloudChgQStatRequest extends CloudFieldRequest {

    public void addStat(int stat) {
        put("stat", stat);
    }
}
