/*
 * Describes one loss of the push connection as an off time and a later on time in seconds.
 * TcmsConnectDurationList creates and closes these entries and stores them in its JSON array as
 * objects with keys "on" and "off".
 */
package com.alibaba.tcms.xpushmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the push connection was lost and made again. Times are in seconds; 0 means not yet.
 */
public class TcmsConnectStatusOnOff implements Comparable<TcmsConnectStatusOnOff> {

    private long tcmsStatusOnTime;
    private long tcmsStatusOffTime;

    public TcmsConnectStatusOnOff() {
    }

    public TcmsConnectStatusOnOff(long tcmsStatusOnTime, long tcmsStatusOffTime) {
        this.tcmsStatusOnTime = tcmsStatusOnTime;
        this.tcmsStatusOffTime = tcmsStatusOffTime;
    }

    public long getTcmsStatusOnTime() {
        return tcmsStatusOnTime;
    }

    public void setTcmsStatusOnTime(long time) {
        tcmsStatusOnTime = time;
    }

    public long getTcmsStatusOffTime() {
        return tcmsStatusOffTime;
    }

    public void setTcmsStatusOffTime(long time) {
        tcmsStatusOffTime = time;
    }

    long onTime() {
        return tcmsStatusOnTime;
    }

    long offTime() {
        return tcmsStatusOffTime;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("on", tcmsStatusOnTime).put("off", tcmsStatusOffTime);
    }

    static TcmsConnectStatusOnOff fromJson(JSONObject json) {
        // Reads both keys with optLong, so an entry written with only "off" comes back as still
        // open, with on 0.
        return new TcmsConnectStatusOnOff(json.optLong("on"), json.optLong("off"));
    }

    /**
     * Ordered by the time it went off.
     */
    @Override
    public int compareTo(TcmsConnectStatusOnOff other) {
        // Comparison uses explicit less-than and equality tests instead of subtraction, so large
        // time gaps cannot overflow the int result.
        long a = tcmsStatusOffTime != 0 ? tcmsStatusOffTime : tcmsStatusOnTime;
        long b = other.tcmsStatusOffTime != 0 ? other.tcmsStatusOffTime : other.tcmsStatusOnTime;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
