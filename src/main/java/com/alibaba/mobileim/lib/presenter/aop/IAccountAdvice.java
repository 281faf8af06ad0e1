package com.alibaba.mobileim.lib.presenter.aop;

public interface IAccountAdvice {
}
