package com.cyrarex.kakalib.api.beans;

import org.json.JSONObject;

/**
 * The page a Taobao short link stands for.
 */
public class TBDBarcodeResult {

    private final String targetURL;

    public TBDBarcodeResult(JSONObject data) {
        targetURL = data.optString("targetURL", null);
    }

    public String getTargetURL() {
        return targetURL;
    }
}
