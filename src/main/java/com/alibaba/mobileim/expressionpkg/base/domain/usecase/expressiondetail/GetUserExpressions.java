/*
 * Loads the expressions stored in one downloaded package's folder, for the given account and
 * package id, and reports them through the use case callback. onUserExpressionsLoaded and
 * onDataNotAvailable both deliver a ResponseGetExpressionList wrapped in ResponseValue, the first
 * as onSuccess and the second as onError.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondetail;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionList;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取已下载表情包目录中的表情
 */
public class GetUserExpressions extends UseCase<GetUserExpressions.RequestValues, GetUserExpressions.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetUserExpressions(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The id is handed over as a boxed Long, so a null id reaches the repository unchanged.
        mExpressionPkgsRepository.getUserExpressions(r.getAccount(), r.getExpressionPkgId(), new IExpressionPkgsDataSource.LoadUserExpressionsCallback() {
            @Override
            public void onUserExpressionsLoaded(ResponseGetExpressionList response) {
                // Called on whatever thread the repository reports from; when the job was started
                // through UseCaseHandler, the wrapper moves delivery to the main thread.
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onDataNotAvailable(ResponseGetExpressionList response) {
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetExpressionList mResponse;

        public ResponseValue(ResponseGetExpressionList response) {
            mResponse = response;
        }

        public ResponseGetExpressionList getExpressionList() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * A Long here, whereas GetExpressionPkgDetail takes its package id as a String.
         */
        private final Long expressionPkgId;

        public RequestValues(Account account, Long expressionPkgId) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
        }

        public Account getAccount() {
            return account;
        }

        public Long getExpressionPkgId() {
            return expressionPkgId;
        }
    }
}
