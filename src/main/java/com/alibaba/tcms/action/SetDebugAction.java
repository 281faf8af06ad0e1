package com.alibaba.tcms.action;

public class SetDebugAction {
}
