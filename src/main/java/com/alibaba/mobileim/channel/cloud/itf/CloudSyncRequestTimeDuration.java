package com.alibaba.mobileim.channel.cloud.itf;

/**
 * A span of time whose cloud messages have been fetched, from startTime back to endTime.
 */
public class CloudSyncRequestTimeDuration {

    private long startTime;
    private long endTime;

    public CloudSyncRequestTimeDuration() {
    }

    public CloudSyncRequestTimeDuration(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
