/*
 * Registers a developer operation under the code "im.config", the same code UWWConfigCollection
 * uses, with a description string.
 */
package com.alibaba.mobileim.utility.assisttool;

import com.alibaba.mobileim.assisttool.handlers.developer.DeveloperOperation;

public class DWWConfigCollection extends DeveloperOperation {
    @Override
    public String getOperationCode() {
        return "im.config";
    }

    @Override
    public String getOperationDesc() {
        return "获取IM消息设置";
    }
}
