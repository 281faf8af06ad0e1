/*
 * Trade phrase text tagged with a type string; four constants name the known types.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface ITradePhrase {
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_CLOTHES = "clothes";
    public final static String TYPE_SHOES = "shoes";
    public final static String TYPE_PANTS = "pants";

    public String getPhraseType();

    public String getPhrase();
}
