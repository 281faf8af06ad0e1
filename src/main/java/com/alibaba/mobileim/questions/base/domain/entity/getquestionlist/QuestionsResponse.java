/*
 * Reply of the question-list query: the BaseResponse status fields, plus one page of Question
 * items with its counters in module.
 */
package com.alibaba.mobileim.questions.base.domain.entity.getquestionlist;

import com.alibaba.mobileim.questions.base.domain.entity.base.BaseResponse;
import com.alibaba.mobileim.questions.base.domain.entity.base.PageModule;

/**
 * Reply of a paged query: one page of Question items.
 */
public class QuestionsResponse extends BaseResponse {
    private PageModule<Question> module;

    public PageModule<Question> getModule() {
        return module;
    }

    public void setModule(PageModule<Question> module) {
        this.module = module;
    }
}
