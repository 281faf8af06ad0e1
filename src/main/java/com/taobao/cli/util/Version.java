/*
 * Exposes a fixed library version string, "1.0", through a static getter.
 */
package com.taobao.cli.util;

public class Version {
    static String version = "1.0";
    public static String getVersion(){
        return version;
    }
}
