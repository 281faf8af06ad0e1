package com.alibaba.mobileim.gingko.model.base;

/**
 * The envelope of an answer whose data is a JSON array.
 */
public class CommonResultWithJsonArray extends CommonResultWithJson {
}
