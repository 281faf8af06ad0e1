/*
 * Creates a question. The caller packs text, a pics string and an anonymity flag into
 * RequestValues, executeUseCase passes them unchanged to QuestionsRepository.createQuestion, and
 * that Observable's ResponseValue wraps a LongResponse.
 */
package com.alibaba.mobileim.questions.home.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.LongResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import rx.Observable;

/**
 * 创建一个问题
 */

public class CreateQuestion extends UseCase<CreateQuestion.RequestValues, CreateQuestion.ResponseValue> {

    /**
     * Set once by the constructor with no null check, so a null repository fails on the first
     * execution.
     */
    private QuestionsRepository mQuestionsRepository;

    /**
     * 前台调用请求时传递的数据
     */
    public static class RequestValues implements UseCase.RequestValues {

        public String content;
        public String pics;
        public boolean isAnon;

        public RequestValues(String content,String pics, boolean isAnon) {
            this.content = content;
            this.pics = pics;
            this.isAnon = isAnon;
        }

    }

    public CreateQuestion(QuestionsRepository questionsRepository) {
        mQuestionsRepository = questionsRepository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(RequestValues requestValues) {
        // No validation happens here, so empty content or null pics reach the repository as given.
        return mQuestionsRepository.createQuestion(requestValues);
    }

    /**
     * 请求返回的数据
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final LongResponse result;

        public ResponseValue(@NonNull LongResponse result) {
            this.result = result;
        }

        public LongResponse getResult() {
            return result;
        }
    }
}
