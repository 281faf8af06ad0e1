/*
 * Defines the use case that deletes one question by id. executeUseCase passes the RequestValues,
 * which holds only questionId, to the questions repository and returns its Observable as it is.
 * ResponseValue wraps the BooleanResponse delivered by that stream.
 */
package com.alibaba.mobileim.questions.questionDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.questions.QuestionsRepository;

import rx.Observable;

public class DeleteQuestion extends UseCase<DeleteQuestion.RequestValues, DeleteQuestion.ResponseValue>{
    private QuestionsRepository mQuestionsRepository;

    public DeleteQuestion( QuestionsRepository questionsRepository) {
        mQuestionsRepository = questionsRepository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        // No checks happen here, so the repository receives whatever questionId the caller
        // supplied, including zero or negative values.
        return mQuestionsRepository.deleteQuestion(requestValues);
    }

    public static class RequestValues implements UseCase.RequestValues {
        public long questionId;

        public RequestValues(long questionId) {
            this.questionId = questionId;
        }
    }

    public final static class ResponseValue implements UseCase.ResponseValue {
        private final BooleanResponse result;

        public ResponseValue(@NonNull BooleanResponse result) {
            this.result = result;
        }

        public BooleanResponse getResult() {
            return result;
        }
    }
}
