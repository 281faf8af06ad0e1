package com.alibaba.tcms.client;

/**
 * The push service's answer to a command: its result code and data.
 */
public class ResultMessage {

    private final int resultCode;
    private final String result;

    public ResultMessage(int resultCode, String result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
