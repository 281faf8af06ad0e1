/*
 * Use case for reporting a question or an answer. Each run builds a new BaseRemoteDataSource and
 * returns its doBadReport observable for the request, and the response wraps a BooleanResponse.
 * The request carries a target id and a report type code.
 */
package com.alibaba.mobileim.questions.base.domain.usecase.base;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCase;
import com.alibaba.mobileim.questions.data.source.base.BaseRepository;
import com.alibaba.mobileim.questions.data.source.base.remote.BaseRemoteDataSource;

import rx.Observable;

/**
 * 举报用例.
 */
public class BadReport extends UseCase<BadReport.RequestValues, BadReport
        .ResponseValue> {

    /**
     * Report type codes, named for a question or an answer target, usable as the type argument of
     * RequestValues.
     */
    public static final int BAD_REPORT_TYPE_QUESTION = 1;
    public static final int BAD_REPORT_TYPE_ANSWER = 2;

    private final BaseRepository mBaseRepository;

    public BadReport(BaseRepository baseRepository) {
        mBaseRepository = baseRepository;
    }

    @Override
    protected Observable<ResponseValue> executeUseCase(
            final RequestValues values) {
        // A fresh remote data source is created on every execution, so no state carries over from
        // one report to the next.
        return new BaseRemoteDataSource().doBadReport(values);
    }

    /**
     * 数据请求参数封装类.
     */
    public static class RequestValues implements UseCase.RequestValues {

        public long id = 0;
        public long type = 0;

        /**
         * The int type is widened into the long type field. The 0 defaults on both fields are
         * always overwritten here.
         */
        public RequestValues(long id, int type) {
            this.id = id;
            this.type = type;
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
