/*
 * Stands in for the barcode scanning engine's result (taobao ma; the shrinker's
 * com.taobao.ma.common.result.a): the kind of code and its text.
 */
package com.taobao.ma.common.result;

public class MaResult {

    private final MaType type;
    private final String text;

    public MaResult(MaType type, String text) {
        this.type = type;
        this.text = text;
    }

    public MaType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return type + ": " + text;
    }
}
