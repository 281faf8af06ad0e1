package com.alibaba.tcms.network;

public interface NetworkChangedListener {
}
