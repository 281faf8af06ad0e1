/*
 * Loads every custom expression of one package for an account, starting from an offset, by
 * forwarding the request to ExpressionPkgsRepository.getAllCustomExpressionMap. The repository
 * answers through an anonymous LoadAllCustomExpressionCallback, which this class turns into calls
 * on the UseCase callback: a loaded response goes to onSuccess wrapped in a ResponseValue, and a
 * failure goes to onError. RequestValues carries the account, package id and offset into
 * executeUseCase, and ResponseValue carries the result back out.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadAllCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取全部自定义表情
 */
public class GetAllCustomExpression extends UseCase<GetAllCustomExpression.RequestValues, GetAllCustomExpression.ResponseValue> {

    /**
     * The only collaborator; it is set once in the constructor and used by executeUseCase.
     */
    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetAllCustomExpression(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, the same guard the
        // other use cases beside this one apply to their constructor argument.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The request fields are passed through unchanged, and no range check on the offset or
        // package id happens here. The result is delivered only through the anonymous callback, so
        // executeUseCase returns nothing to its caller.
        mExpressionPkgsRepository.getAllCustomExpressionMap(r.getAccount(), r.getExpressionPkgId(), r.getOffset(), new IExpressionPkgsDataSource.LoadAllCustomExpressionCallback() {
            @Override
            public void onAllCustomExpressionLoaded(ResponseLoadAllCustomExpression response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // Failure carries no payload, so the ResponseValue sent to onError holds null and
                // getLoadAllCustomExpression() returns null on this path; callers must check it
                // before use.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseLoadAllCustomExpression mResponse;

        public ResponseValue(ResponseLoadAllCustomExpression response) {
            mResponse = response;
        }

        public ResponseLoadAllCustomExpression getLoadAllCustomExpression() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final long expressionPkgId;
        private final int offset;

        /**
         * All three values are fixed at construction and have no setters.
         */
        public RequestValues(Account account, long expressionPkgId, int offset) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
            this.offset = offset;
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
    }
}
