package com.alibaba.tcms.xpushmodel;

public class PowerOnOff {
}
