package com.alibaba.mobileim.lib.custom;

public class HongbaoCustomUI {
}
