/*
 * Stores one CustomExpressionPkg for an account through
 * ExpressionPkgsRepository.saveCustomExpressionPkg and reports the outcome through the UseCase
 * callback. The repository's SaveCustomExpressionPkgsCallback supplies a
 * ResponseAddCustomExpressionPkgs on both success and failure, and each is wrapped in a
 * ResponseValue before it goes to onSuccess or onError. RequestValues fixes the account and the
 * package at construction.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseAddCustomExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 保存自定义表情包
 */
public class SaveCustomExpressionPkg extends UseCase<SaveCustomExpressionPkg.RequestValues, SaveCustomExpressionPkg.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public SaveCustomExpressionPkg(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The package object is passed by reference and nothing here validates it, so any fields
        // the repository relies on must already be set by the caller.
        mExpressionPkgsRepository.saveCustomExpressionPkg(r.getAccount(), r.getExpressionPkg(), new IExpressionPkgsDataSource.SaveCustomExpressionPkgsCallback() {
            @Override
            public void onCustomExpressionPkgsSaved(ResponseAddCustomExpressionPkgs response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail(ResponseAddCustomExpressionPkgs response) {
                // The failure response is forwarded rather than dropped, so error handlers can
                // read it through getAddCustomExpressionPkgs().
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseAddCustomExpressionPkgs mResponse;

        public ResponseValue(ResponseAddCustomExpressionPkgs response) {
            mResponse = response;
        }

        public ResponseAddCustomExpressionPkgs getAddCustomExpressionPkgs() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * A single package, stored by reference; changes the caller makes to it before execution
         * are what the repository sees.
         */
        private final CustomExpressionPkg expressionPkg;

        public RequestValues(Account account, CustomExpressionPkg expressionPkg) {
            this.account = account;
            this.expressionPkg = expressionPkg;
        }

        public Account getAccount() {
            return account;
        }

        public CustomExpressionPkg getExpressionPkg() {
            return expressionPkg;
        }
    }
}
