/*
 * Runs a package update as a use case. executeUseCase hands the request's account and package list
 * to the repository and turns the repository's answer into a call on the use-case callback. Both
 * outcomes wrap the repository's ResponseUpdateExpressionPkgs in a ResponseValue, so a caller
 * handling onError can still read the failure response. RequestValues and ResponseValue are final
 * holders that carry data in and out.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseUpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

/**
 * 更新表情包
 */
public class UpdateExpressionPkgs extends UseCase<UpdateExpressionPkgs.RequestValues, UpdateExpressionPkgs.ResponseValue> {

    /**
     * The repository that every execution goes through; it is assigned once, from the value
     * checkNotNull returns in the constructor.
     */
    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public UpdateExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // No result is produced in this method itself. getUseCaseCallback() is read inside each
        // callback, at the moment the repository answers.
        mExpressionPkgsRepository.updateExpressionPkgs(r.getAccount(), r.getExpressionPkgs(), new IExpressionPkgsDataSource.UpdateExpressionPkgCallback() {
            @Override
            public void onExpressionPkgUpdate(ResponseUpdateExpressionPkgs response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail(ResponseUpdateExpressionPkgs response) {
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseUpdateExpressionPkgs mResponse;

        public ResponseValue(ResponseUpdateExpressionPkgs response) {
            mResponse = response;
        }

        public ResponseUpdateExpressionPkgs getResponseUpdateExpressionPkgs() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final List<ExpressionPkg> expressionPkgs;

        /**
         * Keeps the caller's list object itself, not a copy, so changes made to that list before
         * execution are seen by executeUseCase.
         */
        public RequestValues(Account account, List<ExpressionPkg> expressionPkgs) {
            this.account = account;
            this.expressionPkgs = expressionPkgs;
        }

        public Account getAccount() {
            return account;
        }

        public List<ExpressionPkg> getExpressionPkgs() {
            return expressionPkgs;
        }
    }
}
