package com.alibaba.mobileim.xblink.util;

public interface SimplePriorityList<T> {
}
