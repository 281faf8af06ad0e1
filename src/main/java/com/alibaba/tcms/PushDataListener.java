package com.alibaba.tcms;

public interface PushDataListener {
}
