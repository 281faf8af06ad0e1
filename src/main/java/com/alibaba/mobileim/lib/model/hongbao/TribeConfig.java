package com.alibaba.mobileim.lib.model.hongbao;

import org.json.JSONObject;

/**
 * Limits of a tribe red packet from the config query: amount bounds in cents per packet
 * (0 = no bound), the largest number of packets and the default greeting.
 */
public class TribeConfig {

    private long lowBound;
    private long upBound;
    private int sizeUpbound;
    private String note;

    /** Reads "low_bound", "up_bound", "size_upbound" and "note"; null when json is null. */
    public static TribeConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TribeConfig config = new TribeConfig();
        config.lowBound = json.optLong("low_bound", 0);
        config.upBound = json.optLong("up_bound", 0);
        config.sizeUpbound = json.optInt("size_upbound", 0);
        config.note = json.optString("note", null);
        return config;
    }

    public long getLowBound() {
        return lowBound;
    }

    public void setLowBound(long lowBound) {
        this.lowBound = lowBound;
    }

    public long getUpBound() {
        return upBound;
    }

    public void setUpBound(long upBound) {
        this.upBound = upBound;
    }

    public int getSizeUpbound() {
        return sizeUpbound;
    }

    public void setSizeUpbound(int sizeUpbound) {
        this.sizeUpbound = sizeUpbound;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
