/*
 * Deletes an answer: the caller builds a RequestValues with the answer id, and executeUseCase
 * passes that object unchanged to the answers repository. The repository's Observable emits the
 * ResponseValue that wraps a BooleanResponse.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.answers.AnswersRepository;

import rx.Observable;

/**
 * 删除回复
 */
public class DeleteAnswer extends UseCase<DeleteAnswer.RequestValues, DeleteAnswer.ResponseValue> {

    /**
     * Set once by the constructor; every execution of this use case goes through this repository.
     */
    private AnswersRepository mRepository;

    public DeleteAnswer(AnswersRepository repository) {
        mRepository = repository;
    }

    /**
     * 删除答案请求
     */
    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        // No work happens here; the repository decides how the request is sent and how its reply
        // becomes a ResponseValue.
        return mRepository.deleteAnswer(requestValues);
    }

    public static class RequestValues implements UseCase.RequestValues {
        public long answerId;

        public RequestValues(long answerId) {
            this.answerId = answerId;
        }

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final BooleanResponse result;

        /**
         * Non-null is stated by the annotation only; nothing here checks it.
         */
        public ResponseValue(@NonNull BooleanResponse result) {
            this.result = result;
        }

        public BooleanResponse getResult() {
            return result;
        }
    }
}
