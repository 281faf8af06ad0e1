/*
 * Holds process-wide settings: a version string and an automatic native-library loading flag.
 */
package com.taobao.speech.utils;

public class Config {

    public static String VERSION_NAME = "10018";

    /**
     * 是否自动加载so库
     */
    public static boolean AUTO_LOAD_LIBS = true;
}
