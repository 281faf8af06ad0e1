/*
 * Told the new CommuType when the network changes; COMMU_NULL marks no valid network.
 */
package com.alibaba.tcms.network;

public interface NetworkChangedListener {

    void changeNetwork(CommuType type);
}
