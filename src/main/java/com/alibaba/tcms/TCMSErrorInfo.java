/*
 * Immutable pair of an error code and a message.
 */
package com.alibaba.tcms;

public class TCMSErrorInfo {

    public final int errorCode;
    public final String errorMsg;

    public TCMSErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // Renders as JSON-like text: code 3 and msg "x" give {"code":3,"msg":"x"}.
        return "{\"code\":" + errorCode + ",\"msg\":\"" + errorMsg + "\"}";
    }
}
