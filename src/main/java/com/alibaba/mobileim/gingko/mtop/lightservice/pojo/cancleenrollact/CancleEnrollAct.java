/*
 * Carries four String results of a CancleEnrollAct response (status, enroll count, record id and
 * max number), each null until its setter runs.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.cancleenrollact;

public class CancleEnrollAct {
    private String status;
    /**
     * Counts are kept as Strings, so comparing enrollCount with maxNum needs the caller to parse
     * both and handle null first.
     */
    private String enrollCount;
    private String recordId;
    private String maxNum;

    public CancleEnrollAct() {
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getEnrollCount() {
        return enrollCount;
    }

    public void setEnrollCount(String enrollCount) {
        this.enrollCount = enrollCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
