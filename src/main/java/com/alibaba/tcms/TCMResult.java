package com.alibaba.tcms;

public class TCMResult {
}
