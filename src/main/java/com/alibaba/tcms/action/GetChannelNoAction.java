package com.alibaba.tcms.action;

public class GetChannelNoAction {
}
