/*
 * Wraps a list of DeliverAddress entries, null until setAddressList runs, then stored and returned
 * as given.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList;

import java.util.List;

public class DeliverAddressListResponese {
    private List<DeliverAddress> addressList;

    public List<DeliverAddress> getAddressList() {
        return this.addressList;
    }

    public void setAddressList(List<DeliverAddress> addressList) {
        this.addressList = addressList;
    }
}
