/*
 * Contract for an HTTP result exposing a numeric code, data string and message.
 */
package com.alibaba.mobileim.gingko.model.base;

public interface ICommonHttpResult {
    int getCode();
    String getData();
    String getRetMsg();

}
