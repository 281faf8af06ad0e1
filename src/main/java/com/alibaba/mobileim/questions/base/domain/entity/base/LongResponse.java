package com.alibaba.mobileim.questions.base.domain.entity.base;

/**
 * Reply whose module is the id of what was created.
 */
public class LongResponse extends BaseResponse {
    private Long module;

    public Long getModule() {
        return module;
    }

    public void setModule(Long module) {
        this.module = module;
    }
}
