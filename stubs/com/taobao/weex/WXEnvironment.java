/*
 * Stands in for the Weex engine's environment (weex): keeps the custom options the app passes in.
 */
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {

    private static final Map<String, String> sCustomOptions = new HashMap<String, String>();

    public static synchronized void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }
}
