package com.taobao.cli.util;

import com.google.gson.Gson;

/**
 * Writes maps and beans as JSON text.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String createJson(Object obj) {
        return GSON.toJson(obj);
    }
}
