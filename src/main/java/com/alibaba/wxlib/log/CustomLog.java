/*
 * An unchangeable record of one log line. It is stamped with System.currentTimeMillis when the
 * object is built.
 */
package com.alibaba.wxlib.log;

/**
 * One kept log line: when, how important (android.util.Log level), its tag and text.
 */
public class CustomLog {

    public final long createTime;
    private final int level;
    private final String token;
    private final String message;

    public CustomLog(int level, String token, String message) {
        this.createTime = System.currentTimeMillis();
        this.level = level;
        this.token = token;
        this.message = message;
    }

    public int getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The fields are separated by spaces: time, numeric level, tag, then text. A null tag or
        // text prints as "null".
        return createTime + " " + level + " " + token + " " + message;
    }
}
