package com.alibaba.tcms.track;

public class SdkBaseInfoHelper {
}
