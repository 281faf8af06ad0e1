package com.alibaba.tcms;

public class TCMSErrorInfo {
}
