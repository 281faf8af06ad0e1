package com.alibaba.mobileim.gingko.model.base;

import com.alibaba.fastjson.JSON;

/**
 * The server's envelope of an HTTP answer: its code (200 for success), message and data, whose
 * JSON getData gives back as text.
 */
public class CommonResultWithJson implements ICommonHttpResult, IKeepClassForProguard {
    private int code;
    private Object data;
    private String retMsg;

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getData() {
        return data == null ? null : JSON.toJSONString(data);
    }

    @Override
    public String getRetMsg() {
        return retMsg;
    }
}
