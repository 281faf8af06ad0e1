/*
 * Reply of the answer-list query: the success flag and error message from BaseResponse, plus one
 * page of Answer items with its counters in module.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getanswerlist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.PageModule;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;

/**
 * Reply of a paged query: one page of Answer items.
 */
public class AnswersResponse extends BaseResponse {
    private PageModule<Answer> module;

    public PageModule<Answer> getModule() {
        return module;
    }

    public void setModule(PageModule<Answer> module) {
        this.module = module;
    }
}
