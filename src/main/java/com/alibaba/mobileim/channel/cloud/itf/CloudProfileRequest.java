package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

/**
 * Fetches the profiles of the users listed.
 */
public class CloudProfileRequest extends CloudFieldRequest {

    public void addUids(String uids) {
        params.put("uids", uids);
    }

    public void addUids(JSONArray uids) {
        put("uids", uids);
    }
}
