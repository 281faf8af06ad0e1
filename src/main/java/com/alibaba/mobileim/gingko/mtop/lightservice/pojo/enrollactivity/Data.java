/*
 * Holds the result fields of an enrollment: a record id, status, counts and payment details, all
 * as strings passed back unchanged.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity;

public class Data {

    private String recordId;
    private String status;
    /**
     * accessCount and maxNum are numeric-looking values typed as String, so any comparison between
     * them needs parsing first and must handle null or non-numeric text.
     */
    private String accessCount;
    private String maxNum;
    /**
     * The three payment fields are independent; nothing here ties paymentStatus to whether
     * wapPaymentUrl or wapPayCode is present.
     */
    private String paymentStatus;
    private String wapPaymentUrl;
    private String wapPayCode;

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccessCount() {
        return accessCount;
    }

    public void setAccessCount(String accessCount) {
        this.accessCount = accessCount;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getWapPaymentUrl() {
        return wapPaymentUrl;
    }

    public void setWapPaymentUrl(String wapPaymentUrl) {
        this.wapPaymentUrl = wapPaymentUrl;
    }

    public String getWapPayCode() {
        return wapPayCode;
    }

    public void setWapPayCode(String wapPayCode) {
        this.wapPayCode = wapPayCode;
    }
}
