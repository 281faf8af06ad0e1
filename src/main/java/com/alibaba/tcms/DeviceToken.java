package com.alibaba.tcms;

/**
 * A token of a vendor push service (Xiaomi, Huawei): its type, value and certificate.
 */
public class DeviceToken {

    private int type;
    private String value;
    private String cert;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
