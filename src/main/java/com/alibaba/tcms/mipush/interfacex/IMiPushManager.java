package com.alibaba.tcms.mipush.interfacex;

public interface IMiPushManager {
}
