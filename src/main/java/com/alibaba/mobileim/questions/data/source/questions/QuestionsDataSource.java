/*
 * Declares the question operations a data source offers. Each returns an RxJava Observable of the
 * matching use-case response, except saveQuestions, which stores a fetched response together with
 * its request.
 */
package com.alibaba.mobileim.questions.data.source.questions;

import com.alibaba.mobileim.questions.base.domain.usecase.base.FavorX;
import com.alibaba.mobileim.questions.home.domain.usecase.CreateQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.FollowQuestion;
import com.alibaba.mobileim.questions.home.domain.usecase.GetQuestions;
import com.alibaba.mobileim.questions.questionDetail.domain.usecase.DeleteQuestion;

import rx.Observable;

/**
 * Main entry point for accessing questions data.
 */
public interface QuestionsDataSource {

    Observable<GetQuestions.ResponseValue> getQuestions(GetQuestions.RequestValues requestValues);

    /**
     * Returns nothing, and the caller decides whether to cache. QuestionsRepository.getQuestions
     * passes in the same request it fetched with.
     */
    void saveQuestions(GetQuestions.RequestValues requestValues,
                       GetQuestions.ResponseValue responseValue);

    Observable<DeleteQuestion.ResponseValue> deleteQuestion(DeleteQuestion.RequestValues requestValues);

    Observable<CreateQuestion.ResponseValue> createQuestion(CreateQuestion.RequestValues requestValues);

    Observable<FavorX.ResponseValue> followQuestion(FollowQuestion.RequestValues requestValues);
}
