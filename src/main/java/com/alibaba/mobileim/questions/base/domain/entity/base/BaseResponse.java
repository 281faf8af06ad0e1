/*
 * Success flag and error message shared by the server replies; each subclass adds a typed module
 * field that holds the payload.
 */
package com.alibaba.mobileim.questions.base.domain.entity.base;

/**
 * Fields that every counselcomm reply carries beside its module.
 */
public class BaseResponse {
    private boolean success;
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
