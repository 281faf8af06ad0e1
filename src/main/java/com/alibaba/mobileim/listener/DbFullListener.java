package com.alibaba.mobileim.listener;

/**
 * 数据库满监听器
 *
 */
public interface DbFullListener {
}
