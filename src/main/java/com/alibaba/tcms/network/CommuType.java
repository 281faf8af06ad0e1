package com.alibaba.tcms.network;

public class CommuType {
}
