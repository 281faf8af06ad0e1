package com.cyrarex.kakalib.api.beans;

import org.json.JSONObject;

/**
 * What the gateway knows of a scanned URL: the content it stands for and whether it is
 * black- or whitelisted.
 */
public class DBarcodeResult {

    final String content;
    final boolean urlBlack;
    final boolean urlWhite;

    public DBarcodeResult(JSONObject data) {
        content = data.optString("content", null);
        urlBlack = data.optBoolean("urlBlack");
        urlWhite = data.optBoolean("urlWhite");
    }
}
