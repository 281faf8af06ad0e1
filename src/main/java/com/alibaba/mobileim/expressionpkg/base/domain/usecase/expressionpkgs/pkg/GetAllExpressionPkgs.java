/*
 * Reads all expression packages of an account through
 * ExpressionPkgsRepository.getAllExpressionPkgs, with the account as its only input. The
 * GetAllExpressionPkgsCallback delivers a ResponseGetAllExpressionPkgs to onAllExpressionPkgsGet,
 * which this class forwards to onSuccess. onFail carries nothing and becomes onError.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取本地的全部表情包及其表情
 */
public class GetAllExpressionPkgs extends UseCase<GetAllExpressionPkgs.RequestValues, GetAllExpressionPkgs.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetAllExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The request has no paging or filter parameter, so the repository is asked for the
        // complete set in one call.
        mExpressionPkgsRepository.getAllExpressionPkgs(r.getAccount(), new IExpressionPkgsDataSource.GetAllExpressionPkgsCallback() {
            @Override
            public void onAllExpressionPkgsGet(ResponseGetAllExpressionPkgs response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // getResponseGetAllExpressionPkgs() returns null on any result sent to onError.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetAllExpressionPkgs mResponse;

        public ResponseValue(ResponseGetAllExpressionPkgs response) {
            mResponse = response;
        }

        public ResponseGetAllExpressionPkgs getResponseGetAllExpressionPkgs() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        /**
         * The sole input, stored as given without a null check here.
         */
        private final Account account;

        public RequestValues(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }
    }
}
