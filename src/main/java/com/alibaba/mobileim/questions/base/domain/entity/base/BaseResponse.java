package com.alibaba.mobileim.questions.base.domain.entity.base;

/**
 * Fields that every counselcomm reply carries beside its module.
 */
public class BaseResponse {
    private String errMsg;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
