/*
 * Holds one network outage as an off time and an on time. NetworkOnOffDurationList reads and
 * writes it as a JSON object with keys "on" and "off", and uses the package-private onTime and
 * offTime.
 */
package com.alibaba.tcms.xpushmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the network went away and came back. Times are in seconds; 0 means not yet.
 */
public class NetworkOnOff implements Comparable<NetworkOnOff> {

    private long networkOnTime;
    private long networkOffTime;

    public NetworkOnOff() {
    }

    public NetworkOnOff(long networkOnTime, long networkOffTime) {
        this.networkOnTime = networkOnTime;
        this.networkOffTime = networkOffTime;
    }

    public long getNetworkOnTime() {
        return networkOnTime;
    }

    public void setNetworkOnTime(long time) {
        networkOnTime = time;
    }

    public long getNetworkOffTime() {
        return networkOffTime;
    }

    public void setNetworkOffTime(long time) {
        networkOffTime = time;
    }

    long onTime() {
        return networkOnTime;
    }

    long offTime() {
        return networkOffTime;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("on", networkOnTime).put("off", networkOffTime);
    }

    static NetworkOnOff fromJson(JSONObject json) {
        // optLong gives 0 for a missing key, so an absent side reads as not yet happened.
        return new NetworkOnOff(json.optLong("on"), json.optLong("off"));
    }

    /**
     * Ordered by the time it went off.
     */
    @Override
    public int compareTo(NetworkOnOff other) {
        // An entry not yet off sorts by its on time: off 0 and on 500 against off 400 compares 500
        // with 400, so the other entry comes first.
        long a = networkOffTime != 0 ? networkOffTime : networkOnTime;
        long b = other.networkOffTime != 0 ? other.networkOffTime : other.networkOnTime;
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
