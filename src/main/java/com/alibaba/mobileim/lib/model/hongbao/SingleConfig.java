package com.alibaba.mobileim.lib.model.hongbao;

import org.json.JSONObject;

/**
 * Limits of a one-to-one red packet from the config query: amount bounds in cents (0 = no
 * bound) and the default greeting.
 */
public class SingleConfig {

    private long lowBound;
    private long upBound;
    private String note;

    /** Reads "low_bound", "up_bound" and "note"; null when json is null. */
    public static SingleConfig fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SingleConfig config = new SingleConfig();
        config.lowBound = json.optLong("low_bound", 0);
        config.upBound = json.optLong("up_bound", 0);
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
