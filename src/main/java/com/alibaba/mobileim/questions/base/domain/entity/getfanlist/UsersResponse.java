package com.alibaba.mobileim.questions.base.domain.entity.getfanlist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.PageModule;

/**
 * Reply of a paged query: one page of User items.
 */
public class UsersResponse extends BaseResponse {
    private PageModule<User> module;

    public PageModule<User> getModule() {
        return module;
    }

    public void setModule(PageModule<User> module) {
        this.module = module;
    }
}
