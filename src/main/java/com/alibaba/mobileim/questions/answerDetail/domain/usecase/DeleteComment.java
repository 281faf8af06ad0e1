/*
 * Deletes a comment by passing a RequestValues to the comments repository. The request carries
 * both the comment id and the id of the answer the comment belongs to, and the repository returns
 * an Observable of the ResponseValue with its BooleanResponse.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;

import rx.Observable;

/**
 * 删除评论
 */
public class DeleteComment extends UseCase<DeleteComment.RequestValues, DeleteComment.ResponseValue> {

    private CommentsRepository mRepository;

    public DeleteComment(CommentsRepository repository) {
        mRepository = repository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        // The whole request object is forwarded, so the repository receives both ids in one call.
        return mRepository.deleteComment(requestValues);
    }

    public static class RequestValues implements UseCase.RequestValues {
        public long commentId;
        public long answerId;

        /**
         * Comment id comes first, then answer id; both are long, so swapping them still compiles.
         */
        public RequestValues(long commentId, long answerId) {
            this.commentId = commentId;
            this.answerId = answerId;
        }

    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final BooleanResponse result;

        public ResponseValue(@NonNull BooleanResponse result) {
            this.result = result;
        }

        public BooleanResponse getResult() {
            return result;
        }
    }
}
