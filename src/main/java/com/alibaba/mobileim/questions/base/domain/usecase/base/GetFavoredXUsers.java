/*
 * Variant of the favor list that asks for the users who favored a given target. Requests carrying
 * a target id go to getFavoredXUsers, and any other request falls back to the plain favor list.
 */
package com.alibaba.mobileim.questions.base.domain.usecase.base;

import com.alibaba.mobileim.questions.data.source.base.remote.BaseRemoteDataSource;

import rx.Observable;

/**
 * 获取关注我用户列表用例.
 */
public class GetFavoredXUsers extends GetFavors {

    /**
     * An overload, not an override: run passes values typed as GetFavors.RequestValues, so this is
     * reached only through the instanceof check below.
     */
    protected Observable<ResponseValue> executeUseCase(
            final RequestValues values) {
        return new BaseRemoteDataSource().getFavoredXUsers(values);
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(
            final GetFavors.RequestValues values) {
        if (values instanceof RequestValues) {
            return executeUseCase((RequestValues) values);
        }
        return super.executeUseCase(values);
    }

    public static class RequestValues extends GetFavors.RequestValues {

        public long targetId; // 取关注我的用户时，目标——用户ID

        public RequestValues(long targetId, int targetType, long pageNo, long
                pageSize) {
            super(targetType, pageNo, pageSize);
            this.targetId = targetId;
        }

    }
}
