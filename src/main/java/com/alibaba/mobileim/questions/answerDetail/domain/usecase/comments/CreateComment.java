/*
 * Creates a comment under an answer. RequestValues carries the answer id, the text and the id
 * being replied to, and executeUseCase forwards it to the comments repository. The repository's
 * Observable emits a ResponseValue holding the CommentResponse. ReplyAnswer and ReplyComment
 * extend this class.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.createcomment.CommentResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;

import rx.Observable;

/**
 * 新建评论
 */
public class CreateComment extends UseCase<CreateComment.RequestValues, CreateComment.ResponseValue> {

    private CommentsRepository mRepository;

    public CreateComment(CommentsRepository repository) {
        mRepository = repository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        return mRepository.createComment(requestValues);
    }

    public static class RequestValues implements UseCase.RequestValues {

        /**
         * These starting values are overwritten by the only constructor, so they never reach the
         * repository.
         */
        public long answerId = 0L;
        public long repliedId = 0L;
        public String content = null;

        /**
         * Parameter order is answerId, content, repliedId, which differs from the field order;
         * ReplyAnswer passes 0L as the last argument.
         */
        public RequestValues(long answerId, String content, long repliedId) {
            this.answerId = answerId;
            this.content = content;
            this.repliedId = repliedId;
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final CommentResponse result;

        public ResponseValue(@NonNull CommentResponse result) {
            this.result = result;
        }

        public CommentResponse getResult() {
            return result;
        }
    }
}
