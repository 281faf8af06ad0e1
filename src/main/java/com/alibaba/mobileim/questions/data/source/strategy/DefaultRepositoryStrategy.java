/*
 * Decides, for each of four request kinds, whether a result should go through the local cache.
 * Only the first page qualifies, so requests for later pages skip caching.
 */
package com.alibaba.mobileim.questions.data.source.strategy;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;

public class DefaultRepositoryStrategy implements RepositoryStrategy {

    @Override
    public boolean needCache(GetAnswers.RequestValues requestValues) {
        // Page 1 is the only page that is cached. Page 2 returns false, and so would page 0 or a
        // negative page number.
        return requestValues.pageNo == 1;
    }

    @Override
    public boolean needCache(GetQuestions.RequestValues requestValues) {
        return requestValues.pageNo == 1;
    }
    @Override
    public boolean needCache(GetUsers.RequestValues requestValues) {
        return requestValues.pageNo == 1;
    }
    @Override
    public boolean needCache(GetComments.RequestValues requestValues) {
        return requestValues.pageNo == 1;
    }
}
