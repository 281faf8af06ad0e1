/*
 * Deletes one custom expression package, identified by its custom type id, for an account through
 * the repository's delateCustomExpressionPkg. A delete result goes to onSuccess wrapped in
 * ResponseValue. onFail carries no data and becomes onError with a null response.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDelCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 删除自定义表情包
 */
public class DeleteCustomExpressionPkg extends UseCase<DeleteCustomExpressionPkg.RequestValues, DeleteCustomExpressionPkg.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteCustomExpressionPkg(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // Answers arrive on the repository's thread; when the job was started through
        // UseCaseHandler, the wrapper moves them to the main thread.
        mExpressionPkgsRepository.delateCustomExpressionPkg(r.getAccount(), r.getCustomTypeId(), new IExpressionPkgsDataSource.delCustomExpressionPkgCallback() {
            @Override
            public void onCustomExpressionPkgdeled(ResponseDelCustomExpressionPkg response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // Error listeners get null from getDelCustomExpressionPkg, so no user id is
                // available on failure.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDelCustomExpressionPkg mResponse;

        public ResponseValue(ResponseDelCustomExpressionPkg response) {
            mResponse = response;
        }

        public ResponseDelCustomExpressionPkg getDelCustomExpressionPkg() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * A primitive long, so there is no null id; the value goes to the repository as given,
         * including 0 or negative numbers.
         */
        private final long customTypeId;

        public RequestValues(Account account, long customTypeId) {
            this.account = account;
            this.customTypeId = customTypeId;
        }

        public Account getAccount() {
            return account;
        }

        public long getCustomTypeId() {
            return customTypeId;
        }
    }
}
