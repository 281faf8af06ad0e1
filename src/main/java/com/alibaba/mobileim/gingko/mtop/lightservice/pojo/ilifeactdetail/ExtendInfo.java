/*
 * Wraps a single flag, hasOrderAddress, which stays false until setHasOrderAddress sets it.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail;

public class ExtendInfo {
    private boolean hasOrderAddress;

    public boolean isHasOrderAddress() {
        return hasOrderAddress;
    }

    public void setHasOrderAddress(boolean hasOrderAddress) {
        this.hasOrderAddress = hasOrderAddress;
    }
}
