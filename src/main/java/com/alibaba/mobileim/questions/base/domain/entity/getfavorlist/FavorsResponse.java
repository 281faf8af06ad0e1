package com.alibaba.mobileim.questions.base.domain.entity.getfavorlist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.PageModule;

/**
 * Reply of a paged query: one page of Long items.
 */
public class FavorsResponse extends BaseResponse {
    private PageModule<Long> module;

    public PageModule<Long> getModule() {
        return module;
    }

    public void setModule(PageModule<Long> module) {
        this.module = module;
    }
}
