package com.alibaba.tcms;

public class TCMSStatusManager {
}
