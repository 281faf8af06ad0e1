/*
 * Paged list use case for follows, fans or likes. Each run builds a new BaseRemoteDataSource and
 * returns its getFavors observable for a target type, page number and page size, and the response
 * wraps a FavorsResponse.
 */
package com.alibaba.mobileim.questions.base.domain.usecase.base;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.getfavorlist.FavorsResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.base.remote.BaseRemoteDataSource;

import rx.Observable;

/**
 * 获取关注列表、粉丝列表、点赞列表等用例.
 */
public class GetFavors extends UseCase<GetFavors.RequestValues, GetFavors
        .ResponseValue> {

    @Override
    protected Observable<ResponseValue> executeUseCase(
            final RequestValues values) {
        // Subclasses reach this through super when their request is not their own subtype, as
        // GetFavoredXUsers does.
        return new BaseRemoteDataSource().getFavors(values);
    }

    public static class RequestValues implements UseCase.RequestValues {

        public long pageNo = 0; // 查询页号(默认为0)
        public long pageSize = 0; // 页尺寸(默认为0)
        public int targetType; // 目标类型, 见 FavorX.TargetType

        /**
         * The 0 defaults on pageNo and pageSize are always replaced here. Whether paging starts at
         * 0 or 1 is left to the data source.
         */
        public RequestValues(int targetType, long pageNo, long pageSize) {
            this.targetType = targetType;
            this.pageNo = pageNo;
            this.pageSize = pageSize;
        }
    }


    /**
     * Data received from a request.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private final FavorsResponse result;

        public ResponseValue(@NonNull FavorsResponse result) {
            this.result = result;
        }

        public FavorsResponse getResult() {
            return result;
        }
    }
}
