/*
 * Deletes a list of custom expressions for an account through the repository's
 * deleteCustomExpression. The repository answers through SaveCustomExpressionCallback, the same
 * callback type used for saving, and both of its answers carry a ResponseLoadCustomExpression. A
 * saved answer becomes onSuccess and a failed one onError, each wrapping the repository's response
 * unchanged.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 删除自定义表情
 */
public class DeleteCustomExpression extends UseCase<DeleteCustomExpression.RequestValues, DeleteCustomExpression.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteCustomExpression(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // onCustomExpressionSaved is the success path of this delete and maps to onSuccess.
        mExpressionPkgsRepository.deleteCustomExpression(r.getAccount(), r.getExpressionList(), new IExpressionPkgsDataSource.SaveCustomExpressionCallback() {
            @Override
            public void onCustomExpressionSaved(ResponseLoadCustomExpression response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail(ResponseLoadCustomExpression response) {
                // Unlike DeleteCustomExpressionPkg, a failure still hands onError the repository's
                // response object rather than null.
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseLoadCustomExpression mResponse;

        public ResponseValue(ResponseLoadCustomExpression response) {
            mResponse = response;
        }

        public ResponseLoadCustomExpression getLoadCustomExpression() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final List<IXExpression> expressionList;

        /**
         * Neither the account nor the list is checked for null here.
         */
        public RequestValues(Account account, List<IXExpression> expressionList) {
            this.account = account;
            // Kept by reference, so the list the caller built is the one the repository receives
            // when the job runs.
            this.expressionList = expressionList;
        }

        public Account getAccount() {
            return account;
        }

        public List<IXExpression> getExpressionList() {
            return expressionList;
        }
    }
}
