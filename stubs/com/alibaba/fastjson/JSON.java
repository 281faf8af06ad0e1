/*
 * Stands in for the JSON library (fastjson): parsing and bean binding are handed on to Gson; parsed
 * trees come back as JSONObject (a Map) and JSONArray (a List) as the library gives them.
 * An interface here (the library's is a class) so that those two can be a LinkedHashMap and an ArrayList.
 */
package com.alibaba.fastjson;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface JSON {

    static Object parse(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        return fromTree(JsonParser.parseString(text));
    }

    static JSONObject parseObject(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("not a json object: " + text);
    }

    static <T> T parseObject(String text, Class<T> clazz) {
        if (text == null || text.length() == 0) {
            return null;
        }
        if (JSON.class.isAssignableFrom(clazz)) {
            return clazz.cast(parse(text));
        }
        return Gsons.GSON.fromJson(text, clazz);
    }

    static <T> T parseObject(String text, TypeReference<T> type) {
        if (text == null || text.length() == 0) {
            return null;
        }
        return Gsons.GSON.fromJson(text, type.getType());
    }

    static JSONArray parseArray(String text) {
        Object value = parse(text);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        throw new JSONException("not a json array: " + text);
    }

    static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.length() == 0) {
            return null;
        }
        return Gsons.GSON.fromJson(text, TypeToken.getParameterized(List.class, clazz).getType());
    }

    static String toJSONString(Object object) {
        // Gson writes an object's fields, private ones too, and ignores getters, whereas fastjson
        // writes what the getters give, so names and content can differ.
        return Gsons.GSON.toJson(object);
    }

    /** A bean or map becomes a JSONObject, a collection or array a JSONArray, a plain value stays. */
    static Object toJSON(Object javaObject) {
        if (javaObject == null || javaObject instanceof JSON) {
            return javaObject;
        }
        // Plain values pass through a Gson tree here, so a Long 5 comes back as Integer 5, which
        // fastjson returns unchanged.
        return fromTree(Gsons.GSON.toJsonTree(javaObject));
    }

    static <T> T toJavaObject(JSON json, Class<T> clazz) {
        return json == null ? null : Gsons.GSON.fromJson(json.toJSONString(), clazz);
    }

    String toJSONString();

    static Object fromTree(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                object.put(e.getKey(), fromTree(e.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JSONArray array = new JSONArray();
            for (JsonElement e : (JsonArray) element) {
                array.add(fromTree(e));
            }
            return array;
        }
        JsonPrimitive primitive = (JsonPrimitive) element;
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            if (number.scale() > 0) {
                return number;
            }
            // An integer beyond the long range throws ArithmeticException here, whereas fastjson
            // gives a BigInteger.
            long value = number.longValueExact();
            return value == (int) value ? Integer.valueOf((int) value) : Long.valueOf(value);
        }
        return primitive.getAsString();
    }
}
