package com.alibaba.tcms;

public class NtfCommandVO {
}
