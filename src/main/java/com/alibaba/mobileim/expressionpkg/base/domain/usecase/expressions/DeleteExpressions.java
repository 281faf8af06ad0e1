/*
 * Deletes expressions as a use case. executeUseCase passes the account and the expression list to
 * the repository and relays its answer to the use-case callback. Success and failure both wrap a
 * ResponseDeleteExpressions, so an onError handler can still read the failure response through
 * getResponseDeleteExpressions. RequestValues is the immutable input holder.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseDeleteExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 删除表情
 */
public class DeleteExpressions extends UseCase<DeleteExpressions.RequestValues, DeleteExpressions.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteExpressions(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // From this method's side the work is asynchronous: the result arrives only through the
        // callback below.
        mExpressionPkgsRepository.deleteExpressions(r.getAccount(), r.getExpressionList(), new IExpressionPkgsDataSource.DeleteExpressionsCallback() {
            @Override
            public void onExpressionsDelete(ResponseDeleteExpressions response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail(ResponseDeleteExpressions response) {
                // The failure response is passed on unchanged. GetExpressions and
                // UpdateExpressions differ here: their error results carry null.
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDeleteExpressions mResponse;

        public ResponseValue(ResponseDeleteExpressions response) {
            mResponse = response;
        }

        public ResponseDeleteExpressions getResponseDeleteExpressions() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final List<IXExpression> expressionList;

        /**
         * The list is stored as given, not copied, and a null list is not rejected here.
         */
        public RequestValues(Account account, List<IXExpression> expressionList) {
            this.account = account;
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
