/*
 * Reports an update outcome as a result flag, false until set, and an errorMsg string that stays
 * null unless set.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList;

public class TribeMemberUpdateResponse {

    private boolean result;
    private String errorMsg;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
