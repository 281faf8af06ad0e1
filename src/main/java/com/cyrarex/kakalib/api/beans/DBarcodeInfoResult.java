package com.cyrarex.kakalib.api.beans;

/**
 * The safety of a scanned URL, as the URL dialog shows it.
 */
public class DBarcodeInfoResult {

    private final DBarcodeResult result;

    public DBarcodeInfoResult(DBarcodeResult result) {
        this.result = result;
    }

    public String getContent() {
        return result.content;
    }

    public boolean isUrlBlack() {
        return result.urlBlack;
    }

    public boolean isUrlWhite() {
        return result.urlWhite;
    }
}
