/*
 * Loads one page of comments for an answer. The caller builds a RequestValues with the answer id,
 * page number and page size, and executeUseCase forwards it unchanged to the comments repository.
 * The returned Observable emits a ResponseValue wrapping the CommentsResponse.
 */
package com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.CommentsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.comments.CommentsRepository;

import rx.Observable;

/**
 * 获取评论
 */
public class GetComments extends UseCase<GetComments.RequestValues, GetComments.ResponseValue> {

    private final CommentsRepository mCommentsRepository;

    public GetComments(CommentsRepository repository) {
        mCommentsRepository = repository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(final RequestValues requestValues) {
        return mCommentsRepository.getComments(requestValues);
    }

    public static final class RequestValues implements UseCase.RequestValues {
        public long answerId;
        public int pageNo;
        public int pageSize;

        public RequestValues(long answerId, int pageNo, int pageSize) {
            this.answerId = answerId;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }

        /**
         * Built from all three fields, so requests for the same answer, page and size give the
         * same string. For example, answer 5, page 1 and size 20 give
         * "GetComments.RequestValues{answerId=5, pageNo=1, pageSize=20}".
         */
        public String getKey() {
            return "GetComments.RequestValues{"
                    + "answerId="
                    + answerId
                    + ", pageNo="
                    + pageNo
                    + ", pageSize="
                    + pageSize
                    + "}";
        }
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private final CommentsResponse comments;

        public ResponseValue(@NonNull CommentsResponse comments) {
            this.comments = comments;
        }

        public CommentsResponse getComments() {
            return comments;
        }
    }
}
