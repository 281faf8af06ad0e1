/*
 * Holds one span during which the push service was not alive, as off and on times in seconds.
 * TcmsAliveDurationList builds and closes these entries through the package-private onTime and
 * offTime, and saves each one with toJson as an object with keys "on" and "off".
 */
package com.alibaba.tcms.xpushmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the push service died and came back. Times are in seconds; 0 means not yet.
 */
public class TcmsAliveStatusOnOff implements Comparable<TcmsAliveStatusOnOff> {

    private long tcmsAliveStatusOnTime;
    private long tcmsAliveStatusOffTime;

    public TcmsAliveStatusOnOff() {
    }

    public TcmsAliveStatusOnOff(long tcmsAliveStatusOnTime, long tcmsAliveStatusOffTime) {
        this.tcmsAliveStatusOnTime = tcmsAliveStatusOnTime;
        this.tcmsAliveStatusOffTime = tcmsAliveStatusOffTime;
    }

    public long getTcmsAliveStatusOnTime() {
        return tcmsAliveStatusOnTime;
    }

    public void setTcmsAliveStatusOnTime(long time) {
        tcmsAliveStatusOnTime = time;
    }

    public long getTcmsAliveStatusOffTime() {
        return tcmsAliveStatusOffTime;
    }

    public void setTcmsAliveStatusOffTime(long time) {
        tcmsAliveStatusOffTime = time;
    }

    long onTime() {
        return tcmsAliveStatusOnTime;
    }

    long offTime() {
        return tcmsAliveStatusOffTime;
    }

    JSONObject toJson() throws JSONException {
        // These keys are the same ones the power and network records use, so each list's JSON
        // column has one shape.
        return new JSONObject().put("on", tcmsAliveStatusOnTime).put("off", tcmsAliveStatusOffTime);
    }

    static TcmsAliveStatusOnOff fromJson(JSONObject json) {
        return new TcmsAliveStatusOnOff(json.optLong("on"), json.optLong("off"));
    }

    /**
     * Ordered by the time it went off.
     */
    @Override
    public int compareTo(TcmsAliveStatusOnOff other) {
        // The sort key is the off time, or the on time when off is 0. With both 0 the key is 0, so
        // such entries sort before any timed one.
        long a = tcmsAliveStatusOffTime != 0 ? tcmsAliveStatusOffTime : tcmsAliveStatusOnTime;
        long b = other.tcmsAliveStatusOffTime != 0 ? other.tcmsAliveStatusOffTime : other.tcmsAliveStatusOnTime;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
