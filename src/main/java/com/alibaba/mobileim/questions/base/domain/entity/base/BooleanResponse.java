/*
 * Reply whose text payload can also be read as a boolean.
 */
package com.alibaba.mobileim.questions.base.domain.entity.base;

/**
 * Reply whose module is "true" or "false".
 */
public class BooleanResponse extends BaseResponse {
    private String module;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean getModuleBoolean() {
        // Boolean.valueOf ignores case and gives false for null or for any text other than "true".
        return Boolean.valueOf(module);
    }
}
