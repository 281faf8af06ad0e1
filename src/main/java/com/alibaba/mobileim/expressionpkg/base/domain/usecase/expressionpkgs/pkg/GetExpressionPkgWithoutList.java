/*
 * Looks up one expression package by its id for an account through
 * ExpressionPkgsRepository.getExpressionPkg. The GetExpressionPkgCallback returns a
 * ResponeseGetExpressionPkg, which is forwarded to the UseCase callback's onSuccess, while onFail
 * is forwarded to onError. RequestValues holds the account and package id, and ResponseValue holds
 * the single response.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponeseGetExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 按 pid 读取表情包
 */
public class GetExpressionPkgWithoutList extends UseCase<GetExpressionPkgWithoutList.RequestValues, GetExpressionPkgWithoutList.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetExpressionPkgWithoutList(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // Only the account and package id are sent; unlike GetCustomExpressionPkg, the key here is
        // a package id, not a custom type id.
        mExpressionPkgsRepository.getExpressionPkg(r.getAccount(), r.getExpressionPkgId(), new IExpressionPkgsDataSource.GetExpressionPkgCallback() {
            @Override
            public void onExpressionPkgGet(ResponeseGetExpressionPkg response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // Every error result here wraps null, so getExpressionPkg() must be null-checked
                // before use.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponeseGetExpressionPkg mResponse;

        public ResponseValue(ResponeseGetExpressionPkg response) {
            mResponse = response;
        }

        public ResponeseGetExpressionPkg getExpressionPkg() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * Passed to the repository as is; any value, including zero or a negative number, reaches
         * it without a check here.
         */
        private final long expressionPkgId;

        public RequestValues(Account account, long expressionPkgId) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
        }

        public Account getAccount() {
            return account;
        }

        public long getExpressionPkgId() {
            return expressionPkgId;
        }
    }
}
