/*
 * Reads the custom expressions of one package for an account, filtered by an expression type and
 * starting at an offset, through ExpressionPkgsRepository.getCustomExpressionList. executeUseCase
 * unpacks the four request values and hands them to the repository along with an anonymous
 * LoadCustomExpressionCallback. The callback relays the outcome to the UseCase callback: a loaded
 * ResponseLoadCustomExpression reaches onSuccess inside a ResponseValue, and a failure reaches
 * onError.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取自定义表情
 */
public class GetCustomExpression extends UseCase<GetCustomExpression.RequestValues, GetCustomExpression.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetCustomExpression(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The arguments go in the order account, package id, offset, type, and each is passed
        // unchanged without any check on offset or type here.
        mExpressionPkgsRepository.getCustomExpressionList(r.getAccount(), r.getExpressionPkgId(), r.getOffset(), r.getExpressionType(), new IExpressionPkgsDataSource.LoadCustomExpressionCallback() {
            @Override
            public void onCustomExpressionLoaded(ResponseLoadCustomExpression response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // onFail gives no data, so getLoadCustomExpression() returns null for any
                // ResponseValue delivered to onError.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseLoadCustomExpression mResponse;

        public ResponseValue(ResponseLoadCustomExpression response) {
            mResponse = response;
        }

        public ResponseLoadCustomExpression getLoadCustomExpression() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final long expressionPkgId;
        private final int offset;
        private final long expressionType;

        /**
         * Both expressionPkgId and expressionType are longs, so swapping them compiles without
         * error; pass them in the order account, package id, offset, type.
         */
        public RequestValues(Account account, long expressionPkgId, int offset, long expressionType) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
            this.offset = offset;
            this.expressionType = expressionType;
        }

        public Account getAccount() {
            return account;
        }

        public long getExpressionPkgId() {
            return expressionPkgId;
        }

        public int getOffset() {
            return offset;
        }

        public long getExpressionType() {
            return expressionType;
        }
    }
}
