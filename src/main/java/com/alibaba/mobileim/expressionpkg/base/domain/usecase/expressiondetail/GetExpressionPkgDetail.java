/*
 * Fetches the detail of one store expression package through the repository and maps its two
 * outcomes onto the use case callback. The request carries the account and the package id as a
 * String. Loaded detail goes to onSuccess and unavailable data to onError, both wrapped in a
 * ResponseValue around the same response type, so error handlers can still read suc and errorTip.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondetail;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取商店表情包的详情
 */
public class GetExpressionPkgDetail extends UseCase<GetExpressionPkgDetail.RequestValues, GetExpressionPkgDetail.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetExpressionPkgDetail(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // getUseCaseCallback is read only when the repository answers, so the callback set by
        // UseCaseHandler.execute must already be in place; with a null caller callback the wrapper
        // drops both outcomes.
        mExpressionPkgsRepository.getExpressionPkgDetail(r.getAccount(), r.getExpressionPkgId(), new IExpressionPkgsDataSource.GetExpressionPkgDetailCallback() {
            @Override
            public void onExpressionPkgDetailLoaded(ResponseGetExpressionPkgDetail response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onDataNotAvailable(ResponseGetExpressionPkgDetail response) {
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetExpressionPkgDetail mResponse;

        public ResponseValue(ResponseGetExpressionPkgDetail response) {
            mResponse = response;
        }

        public ResponseGetExpressionPkgDetail getExpressionPkgDetail() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final String expressionPkgId;

        /**
         * Neither the account nor the id is checked here; both go to the repository as given.
         */
        public RequestValues(Account account, String expressionPkgId) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
        }

        public Account getAccount() {
            return account;
        }

        public String getExpressionPkgId() {
            return expressionPkgId;
        }
    }
}
