package com.alibaba.tcms.action;

public class TagAction {
}
