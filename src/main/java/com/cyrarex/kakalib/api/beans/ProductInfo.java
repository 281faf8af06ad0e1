/*
 * Reads a bar-code product answer from its JSON once, in the constructor, into final fields. It is
 * Serializable, so it can be put into an Intent extra. hasKeyWord and hasAnyPrice let a screen
 * decide what it can show.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A product found by its bar code: resultCode "0" when found ("2" when its entry is being
 * updated), its keyword and title, picture, and prices offline and online (0 when unknown).
 */
public class ProductInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String resultCode;
    private final String keyword;
    private final String barcode;
    private final String title;
    private final String pic;
    private final float offLinePrice;
    private final float onLinePrice;

    public ProductInfo(JSONObject data) {
        // A missing resultCode counts as "0", so an answer without one reads as found.
        resultCode = data.optString("resultCode", "0");
        keyword = data.optString("keyword", null);
        barcode = data.optString("barcode", null);
        title = data.optString("title", null);
        pic = data.optString("pic", null);
        // optDouble gives 0 for a missing or non-numeric field, and the result is narrowed to
        // float; "12.5", for example, gives 12.5f.
        offLinePrice = (float) data.optDouble("offlinePrice", 0);
        onLinePrice = (float) data.optDouble("onlinePrice", 0);
    }

    public String getResultCode() {
        return resultCode;
    }

    /**
     * False for a null keyword as well as an empty one.
     */
    public boolean hasKeyWord() {
        return !TextUtils.isEmpty(keyword);
    }

    /**
     * Zero marks a missing price, so a product whose two prices are both 0 or below has none to
     * show.
     */
    public boolean hasAnyPrice() {
        return offLinePrice > 0 || onLinePrice > 0;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public float getOffLinePrice() {
        return offLinePrice;
    }

    public float getOnLinePrice() {
        return onLinePrice;
    }
}
