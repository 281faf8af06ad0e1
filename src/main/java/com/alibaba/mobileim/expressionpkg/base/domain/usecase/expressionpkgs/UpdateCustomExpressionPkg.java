/*
 * Updates one CustomExpressionPkg for an account through
 * ExpressionPkgsRepository.updateCustomExpressionPkg. It shares getCustomExpressionPkgCallback
 * with GetCustomExpressionPkg, so a successful update answers with a
 * ResponseGetCustomExpressionPkg rather than the add-response type used by
 * SaveCustomExpressionPkg. Success reaches onSuccess with that response wrapped, and failure
 * reaches onError.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 更新自定义表情包
 */
public class UpdateCustomExpressionPkg extends UseCase<UpdateCustomExpressionPkg.RequestValues, UpdateCustomExpressionPkg.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public UpdateCustomExpressionPkg(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // A load-style callback is used for this update, so onCustomExpressionPkgLoaded here means
        // the update completed and produced a package response.
        mExpressionPkgsRepository.updateCustomExpressionPkg(r.getAccount(), r.getExpressionPkg(), new IExpressionPkgsDataSource.getCustomExpressionPkgCallback() {
            @Override
            public void onCustomExpressionPkgLoaded(ResponseGetCustomExpressionPkg response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // onFail brings no data, so getCustomExpressionPkg() on an error result returns
                // null, unlike the save flow, which forwards a response.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetCustomExpressionPkg mResponse;

        public ResponseValue(ResponseGetCustomExpressionPkg response) {
            mResponse = response;
        }

        public ResponseGetCustomExpressionPkg getCustomExpressionPkg() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * Passed to the repository by reference; this class neither copies nor checks it.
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
