package com.alibaba.mobileim.gingko.utils;

import com.alibaba.fastjson.JSON;

/**
 * Binds json text to the mtop pojos and back.
 */
public class JSONWrapper {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static String toJson(Object obj) {
		return JSON.toJSONString(obj);
	}
}
