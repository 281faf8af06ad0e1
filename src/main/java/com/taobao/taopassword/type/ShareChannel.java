/*
 * String constants naming share channels; the class holds no state or behavior.
 */
package com.taobao.taopassword.type;

public class ShareChannel {
    public static final String TAO = "tao";
    public static final String MIAO = "miao";
    public static final String QUA = "qua";
    public static final String COPY = "copy";
    public static final String OTHER = "other";
}
