package com.alibaba.mobileim.ui.goldtree;

/**
 * The result of a shake of the gold tree: its kind of view, the message and the server's code.
 */
public class GoldTreeBaseInfo {

    private int type;
    private String msg;
    private int errorCode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
