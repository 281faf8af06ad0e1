package com.cyrarex.kakalib.api.beans;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A Taobao product found by its bar code: keyword, picture, and prices offline and online as the
 * gateway writes them, a number followed by its unit ("12.50元").
 */
public class TBBarcodeResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String keyword;
    private final String pic;
    private final String offline;
    private final String online;

    public TBBarcodeResult(JSONObject data) {
        keyword = data.optString("keyword", null);
        pic = data.optString("pic", null);
        offline = data.optString("offline", null);
        online = data.optString("online", null);
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPic() {
        return pic;
    }

    public String getOffline() {
        return offline;
    }

    public String getOnline() {
        return online;
    }
}
