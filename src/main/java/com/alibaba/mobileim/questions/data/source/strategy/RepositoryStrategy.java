/*
 * Contract for deciding, per request, whether a repository should read from and write to its local
 * cache. There is one overload per request type, so each use case can have its own rule.
 */
package com.alibaba.mobileim.questions.data.source.strategy;

import com.alibaba.mobileim.questions.answerDetail.domain.usecase.GetAnswers;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;

public interface RepositoryStrategy {
    boolean needCache(GetQuestions.RequestValues requestValues);
    boolean needCache(GetAnswers.RequestValues requestValues);
    boolean needCache(GetUsers.RequestValues requestValues);
    boolean needCache(GetComments.RequestValues requestValues);
}
