package com.alibaba.tcms.action;

public interface Action {
}
