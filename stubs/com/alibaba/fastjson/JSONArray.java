/*
 * Stands in for the JSON library's array (fastjson): a List whose getters convert the stored value,
 * with text handed on to Gson.
 */
package com.alibaba.fastjson;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements JSON {

    public static JSONArray parseArray(String text) {
        return JSON.parseArray(text);
    }

    public JSONObject getJSONObject(int index) {
        Object value = get(index);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String) {
            return JSON.parseObject((String) value);
        }
        return (JSONObject) JSON.toJSON(value);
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
