/*
 * Stands in for the JSON library's object (fastjson): an ordered Map whose getters convert the
 * stored value, with text handed on to Gson.
 */
package com.alibaba.fastjson;

import java.util.LinkedHashMap;

/**
 * Keeps insertion order, whereas fastjson's default JSONObject holds a HashMap with no order.
 */
public class JSONObject extends LinkedHashMap<String, Object> implements JSON {

    public static JSONObject parseObject(String text) {
        return JSON.parseObject(text);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public JSONObject getJSONObject(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return (JSONObject) JSON.toJSON(value);
    }

    public JSONArray getJSONArray(String key) {
        Object value = get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String) {
            return JSON.parseArray((String) value);
        }
        return (JSONArray) JSON.toJSON(value);
    }

    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String s = value.toString();
        // Any other string gives false here, whereas fastjson also takes Y and T and throws on
        // text it cannot read.
        return s.length() == 0 ? null : "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public Integer getInteger(String key) {
        Object value = get(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String s = value.toString();
        // The text null throws NumberFormatException here, whereas fastjson gives null for it.
        return s.length() == 0 ? null : Integer.valueOf(s);
    }

    public int getIntValue(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    public Long getLong(String key) {
        Object value = get(key);
        if (value == null || value instanceof Long) {
            return (Long) value;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString();
        return s.length() == 0 ? null : Long.valueOf(s);
    }

    @Override
    public String toJSONString() {
        return Gsons.GSON.toJson(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
