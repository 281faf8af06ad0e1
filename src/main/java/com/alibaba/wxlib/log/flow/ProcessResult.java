package com.alibaba.wxlib.log.flow;

/**
 * What one step of a check run found: whether it passed, and if not why (errorCode, errorDesc)
 * and whether the run stops there (needBreak); obj carries a hint for the user (a TipInfo) or
 * other data.
 */
public class ProcessResult {

    /** no network at all: the user should look at the network settings */
    public static final int ERROR_NO_NETWORK = 201;
    public static final int ERROR_SERVER = 202;
    public static final int ERROR_UPLOAD = 203;
    public static final int ERROR_IO = 204;

    public boolean success;
    public boolean needBreak;
    public int errorCode;
    public String errorDesc;
    public Object obj;

    public ProcessResult() {
    }

    public ProcessResult(boolean success) {
        this.success = success;
    }

    public static ProcessResult ok(Object obj) {
        ProcessResult result = new ProcessResult(true);
        result.obj = obj;
        return result;
    }

    public static ProcessResult fail(int errorCode, String errorDesc, boolean needBreak, Object obj) {
        ProcessResult result = new ProcessResult(false);
        result.errorCode = errorCode;
        result.errorDesc = errorDesc;
        result.needBreak = needBreak;
        result.obj = obj;
        return result;
    }

    @Override
    public String toString() {
        return "ProcessResult{success=" + success + ", needBreak=" + needBreak + ", errorCode=" + errorCode
                + ", errorDesc=" + errorDesc + "}";
    }
}
