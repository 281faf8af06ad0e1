package com.alibaba.mobileim.lib.presenter.aop;

public class AdviceBinder {
}
