/*
 * Records one stretch with the device off as a pair of second timestamps. PowerOnOffDurationList
 * keeps these entries and stores each one as a JSON object with keys "on" and "off".
 */
package com.alibaba.tcms.xpushmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the device was switched off and on again. Times are in seconds; 0 means not yet.
 */
public class PowerOnOff implements Comparable<PowerOnOff> {

    private long powerOnTime;
    private long powerOffTime;

    public PowerOnOff() {
    }

    public PowerOnOff(long powerOnTime, long powerOffTime) {
        this.powerOnTime = powerOnTime;
        this.powerOffTime = powerOffTime;
    }

    public long getPowerOnTime() {
        return powerOnTime;
    }

    public void setPowerOnTime(long time) {
        powerOnTime = time;
    }

    public long getPowerOffTime() {
        return powerOffTime;
    }

    public void setPowerOffTime(long time) {
        powerOffTime = time;
    }

    long onTime() {
        return powerOnTime;
    }

    long offTime() {
        return powerOffTime;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("on", powerOnTime).put("off", powerOffTime);
    }

    static PowerOnOff fromJson(JSONObject json) {
        // A missing key becomes 0 through optLong.
        return new PowerOnOff(json.optLong("on"), json.optLong("off"));
    }

    /**
     * Ordered by the time it went off.
     */
    @Override
    public int compareTo(PowerOnOff other) {
        // Falls back to the power-on time when no off time is set, so two entries can compare as
        // 0: off 300 against an entry with off 0 and on 300.
        long a = powerOffTime != 0 ? powerOffTime : powerOnTime;
        long b = other.powerOffTime != 0 ? other.powerOffTime : other.powerOnTime;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
