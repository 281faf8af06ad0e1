package com.alibaba.mobileim.lib.model.httpmodel;

public class NetWorkState {
}
