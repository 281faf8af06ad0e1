/*
 * Wraps an enrollment reply: the Data payload alongside error and errorInfo strings.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity;

public class EnrollResponse {

    /**
     * Starts null and is not tied to the error fields, so check it before reading its members.
     */
    private Data data;
    private String error;
    private String errorInfo;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
