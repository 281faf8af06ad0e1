package com.alibaba.sdk.android.httpdns;

import java.io.Serializable;

import org.json.JSONObject;

class HostObject implements Serializable {
    private String hostName;
    private String ip;
    private long ttl;
    private long queryTime;

    /**
     * Parses one JSON result. The ip is the first entry of "ips", and a missing or empty array
     * just leaves ip null. A missing host or ttl is logged and leaves the later fields at
     * 0, so queryTime 0 makes the object expired.
     */
    HostObject(String result) {
        try {
            JSONObject object = new JSONObject(result);
            this.hostName = object.getString("host");
            try {
                this.ip = object.getJSONArray("ips").getString(0);
            } catch (Exception e) {
                this.ip = null;
            }
            this.ttl = object.getLong("ttl");
            // Stored in seconds, the same unit as ttl, so isExpired can add them.
            this.queryTime = System.currentTimeMillis() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    public String toString() {
        return "host: " + hostName + " ip: " + ip + " ttl: " + ttl;
    }

    boolean isExpired() {
        // Example: queried at 1000 with ttl 60, still valid at 1060 and expired from 1061.
        return getQueryTime() + getTtl() < System.currentTimeMillis() / 1000L;
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof HostObject)) {
            return false;
        }

        HostObject rhs = (HostObject) obj;
        // hostName and ip may be null when the response had no host or no ips
        return (this.hostName == null ? rhs.hostName == null : this.hostName.equals(rhs.hostName))
                && (this.ip == null ? rhs.ip == null : this.ip.equals(rhs.ip))
                && (this.ttl == rhs.ttl) && (this.queryTime == rhs.queryTime);
    }

    public int hashCode() {
        int result = hostName == null ? 0 : hostName.hashCode();
        result = 31 * result + (ip == null ? 0 : ip.hashCode());
        result = 31 * result + (int) (ttl ^ (ttl >>> 32));
        result = 31 * result + (int) (queryTime ^ (queryTime >>> 32));
        return result;
    }

}
