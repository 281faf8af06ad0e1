/*
 * Holds process-wide static settings: a ttid string and a name-to-class map of templates. The init
 * overloads set the ttid and can also register templates, and registration works on its own at any
 * time.
 */
package com.taobao.taopassword.global;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class GlobalConfig2 {

    public static String mTTid;

    public static void init(String ttid) {
        mTTid = ttid;
    }

    public static void init(String ttid, Map<String, Class<?>> templates) {
        mTTid = ttid;
        registerTemplateClass(templates);
    }

    public static void init(String ttid, String name, Class<?> clss) {
        mTTid = ttid;
        registerTemplateClass(name, clss);
    }

    /**
     * Created on the first non-empty registration, so getTemplateClass returns null until then; a
     * later entry with the same name replaces the earlier one.
     */
    private static Map<String, Class<?>> templateClasses;

    public static void registerTemplateClass(Map<String, Class<?>> templates) {
        if (templates != null && !templates.isEmpty()) {
            if (templateClasses == null) {
                templateClasses = new HashMap<>();
            }
            templateClasses.putAll(templates);
        }
    }

    public static void registerTemplateClass(String name, Class<?> clss) {
        if (!TextUtils.isEmpty(name) && clss != null) {
            if (templateClasses == null) {
                templateClasses = new HashMap<>();
            }
            templateClasses.put(name, clss);
        }
    }

    /**
     * Returns the field itself, so callers see later registrations.
     */
    public static Map<String, Class<?>> getTemplateClass() {
        return templateClasses;
    }

    public static String getTTid() {
        return mTTid;
    }

    public static void setTTid(String ttid) {
        mTTid = ttid;
    }
}
