/*
 * Stands in for the JSON library's error (fastjson).
 */
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }
}
