/*
 * Use case for following, liking or opposing. A request names a target id, a target type code and
 * whether to undo the action. Each run hands the request to the injected BaseRepository's favorX,
 * and the result is wrapped as a BooleanResponse.
 */
package com.alibaba.mobileim.questions.base.domain.usecase.base;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;

import rx.Observable;

/**
 * 关注、点赞或评论点赞.
 */
public class FavorX extends UseCase<FavorX.RequestValues, FavorX
        .ResponseValue> {

    private final BaseRepository mRepository;

    public FavorX(BaseRepository repository) {
        mRepository = repository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(
            final RequestValues values) {
        // Unlike the report use case, the call goes through the repository given at construction
        // rather than a newly created remote source.
        return mRepository.favorX(values);
    }

    /**
     * Holds only compile-time constants, so they can be read as FavorX.TargetType.X without an
     * outer instance, even though the class is not static.
     */
    public class TargetType {
        public static final int TYPE_FOLLOW_USER = 50; // 关注用户
        public static final int TYPE_FOLLOW_QUESTION = 51; // 关注问题
        public static final int TYPE_FAVOR_ANSWER = 52; // 回答点赞
        public static final int TYPE_FAVOR_COMMENT = 53; // 评论点赞
        public static final int TYPE_OPPOSE_ANSWER = 54; // 回答反对
    }

    public static class RequestValues implements UseCase.RequestValues {

        public long targetId; // 关注目标用户——用户ID，关注目标问题——问题ID，点赞回答——回答ID，点赞评论——评论ID
        public int targetType;
        // 目标类型, 见 TargetType
        public boolean doCancel; // 针对取关、取消点赞等

        /**
         * No range check is done here, so any int target type passes through unchanged to the
         * repository.
         */
        public RequestValues(long targetId, int targetType, boolean doCancel) {
            this.targetId = targetId;
            this.targetType = targetType;
            this.doCancel = doCancel;
        }

    }

    /**
     * Data received from a request.
     */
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
