/*
 * Defines a fixed set of public string constants, each holding text identical to its own field
 * name. The class has no state and no methods, so code that references it reads only these
 * literals.
 */
package com.alibaba.motu.crashreporter;

/**
 * Every field is static final and set from a literal, so each is a compile-time constant that Java
 * inlines into the classes that use it. A changed value reaches those classes only after they are
 * recompiled.
 */
public class Constants {
    /**
     * Key Words
     */
    public static final String OSVERSION = "OSVERSION";
    /**
     * Each value matches its field name exactly, and field names are unique within a class, so no
     * two constants share a value.
     */
    public static final String OS = "OS";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String IMEI = "IMEI";
    public static final String IMSI = "IMSI";
    public static final String UTDID = "UTDID";
    public static final String CPU = "CPU";
    public static final String RESOLUTION = "RESOLUTION";
    public static final String DEVICE_MODEL = "DEVICE_MODEL";
    public static final String CHANNEL = "CHANNEL";
    public static final String CARRIER = "CARRIER";
    public static final String BRAND = "BRAND";
    public static final String ACCESS = "ACCESS";
    public static final String ACCESS_SUBTYPE = "ACCESS_SUBTYPE";
    public static final String APP_ID = "APP_ID";
    public static final String SDKVERSION = "SDKVERSION";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String APP_BUILD = "APP_BUILD";
    public static final String APP_KEY = "APP_KEY";
    public static final String USERNICK = "USERNICK";
    public static final String USERID = "USERID";
    /**
     * These keys differ from USERNICK and USERID only by the LL_ prefix, so they remain separate
     * strings.
     */
    public static final String LL_USERNICK = "LL_USERNICK";
    public static final String LL_USERID = "LL_USERID";
    public static final String REPORT_IGNORE = "REPORT_IGNORE";


    public static final String APP_SUBVERSION = "APP_SUBVERSION";
    public static final String FINGERPRINT = "FINGERPRINT";
    public static final String REPORT_CREATE_TIME = "REPORT_CREATE_TIME";
    /**
     * REPORT_CREATE_TIME and REPORT_CREATE_TIMESTAMP are distinct strings despite their shared
     * prefix.
     */
    public static final String REPORT_CREATE_TIMESTAMP = "REPORT_CREATE_TIMESTAMP";
    public static final String REPORT_TYPE = "REPORT_TYPE";
    public static final String CONTEXT = "CONTEXT";
    public static final String CRASH_SDK_NAME = "CRASH_SDK_NAME";
    public static final String CRASH_SDK_VERSION = "CRASH_SDK_VERSION";
    public static final String CRASH_SDK_BUILD = "CRASH_SDK_BUILD";
    public static final String PAGE = "PAGE";
    public static final String ARGS = "ARGS";
    public static final String EVENTID = "EVENTID";
    public static final String ARG1 = "ARG1";
    public static final String ARG2 = "ARG2";
    public static final String ARG3 = "ARG3";
    public static final String PROCESS_NAME = "PROCESS_NAME";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String STARTUP_TIME = "STARTUP_TIME";
    public static final String RECORD_TIMESTAMP = "RECORD_TIMESTAMP";
    public static final String REPORT_TAG = "REPORT_TAG";
    public static final String PID = "PID";
    public static final String RESERVE2 = "RESERVE2";
    public static final String RESERVE3 = "RESERVE3";
    public static final String RESERVE4 = "RESERVE4";
    public static final String RESERVE5 = "RESERVE5";
    /**
     * RESERVES is a separate value from the numbered RESERVE2 through RESERVE5 keys.
     */
    public static final String RESERVES = "RESERVES";

    public static final String COUNTRY = "COUNTRY";

    /**
     * USER is its own string, distinct from USERID, USERNICK and their LL_ forms.
     */
    public static final String USER = "USER";

}
