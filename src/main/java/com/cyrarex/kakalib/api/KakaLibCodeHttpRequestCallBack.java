package com.cyrarex.kakalib.api;

/**
 * The callback of a request about one scanned code, which it keeps.
 */
public abstract class KakaLibCodeHttpRequestCallBack<T> extends HttpRequstCallback<T> {

    private String barCode;

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getBarCode() {
        return barCode;
    }
}
