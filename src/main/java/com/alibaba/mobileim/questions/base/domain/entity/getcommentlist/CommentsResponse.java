package com.alibaba.mobileim.questions.base.domain.entity.getcommentlist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.PageModule;

/**
 * Reply of a paged query: one page of Comment items.
 */
public class CommentsResponse extends BaseResponse {
    private PageModule<Comment> module;

    public PageModule<Comment> getModule() {
        return module;
    }

    public void setModule(PageModule<Comment> module) {
        this.module = module;
    }
}
