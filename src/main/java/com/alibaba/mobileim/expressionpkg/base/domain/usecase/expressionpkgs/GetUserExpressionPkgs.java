/*
 * Loads the expression packages of an account by passing the whole RequestValues object to
 * ExpressionPkgsRepository.getUserExpressionPkgs, rather than unpacking its fields as the sibling
 * use cases do. The repository reports back through a LoadUserExpressionPkgsCallback. A loaded
 * result is forwarded to onSuccess and onDataNotAvailable is forwarded to onError, each wrapped in
 * a ResponseValue with the response the repository gave.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 读取用户下载成功的表情包, needExpressions 时一并读取其中的表情
 */
public class GetUserExpressionPkgs extends UseCase<GetUserExpressionPkgs.RequestValues, GetUserExpressionPkgs.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetUserExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The request object itself crosses into the data layer, so the repository reads the
        // account and needExpressions from it; setNeedExpressions must be called before the use
        // case runs.
        mExpressionPkgsRepository.getUserExpressionPkgs(requestValues, new IExpressionPkgsDataSource.LoadUserExpressionPkgsCallback() {
            @Override
            public void onUserExpressionPkgsLoaded(ResponseLoadUserExpressionPkgs pkgs) {
                getUseCaseCallback().onSuccess(new ResponseValue(pkgs));
            }

            @Override
            public void onDataNotAvailable(ResponseLoadUserExpressionPkgs pkgs) {
                // The error result keeps the repository's response object instead of replacing it
                // with null.
                getUseCaseCallback().onError(new ResponseValue(pkgs));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseLoadUserExpressionPkgs mUserExpressionPkgs;

        public ResponseValue(ResponseLoadUserExpressionPkgs userExpressionPkgs) {
            mUserExpressionPkgs = userExpressionPkgs;
        }

        public ResponseLoadUserExpressionPkgs getUserExpressionPkgs() {
            return mUserExpressionPkgs;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * Java's default of false applies until setNeedExpressions(true) is called, whereas the
         * account is fixed in the constructor.
         */
        private boolean needExpressions;

        public RequestValues(Account account) {
            this.account = account;
        }

        public Account getAccount() {
            return account;
        }

        public boolean isNeedExpressions() {
            return needExpressions;
        }

        public void setNeedExpressions(boolean needExpressions) {
            this.needExpressions = needExpressions;
        }
    }
}
