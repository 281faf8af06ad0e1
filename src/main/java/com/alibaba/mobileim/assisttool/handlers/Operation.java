package com.alibaba.mobileim.assisttool.handlers;

/**
 * A diagnose operation, named by its operation code.
 */
public interface Operation {

    String getOperationCode();
}
