/*
 * Writes changed expressions as a use case. executeUseCase passes the account and the expression
 * list to the repository and relays the repository callback to the use-case callback. On success
 * the ResponseValue wraps the repository's ResponseUpdateExpressions; on failure no response
 * exists, so it wraps null. RequestValues accepts a list of any IXExpression subtype and exposes
 * it as List<IXExpression>.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseUpdateExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 更新表情
 */
public class UpdateExpressions extends UseCase<UpdateExpressions.RequestValues, UpdateExpressions.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public UpdateExpressions(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The repository receives exactly the list object the caller put into RequestValues.
        mExpressionPkgsRepository.updateExpressions(r.getAccount(), r.getExpressionList(), new IExpressionPkgsDataSource.UpdateExpressionsCallback() {
            @Override
            public void onExpressionsUpdate(ResponseUpdateExpressions response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // Callers reading getResponseUpdateExpressions() after onError receive null.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseUpdateExpressions mResponse;

        public ResponseValue(ResponseUpdateExpressions response) {
            mResponse = response;
        }

        public ResponseUpdateExpressions getResponseUpdateExpressions() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final List<IXExpression> expressionList;

        /**
         * The wildcard lets callers pass a list of a subtype, such as a List<Expression>,
         * directly. The cast keeps that very list object rather than copying it.
         */
        public RequestValues(Account account, List<? extends IXExpression> expressionList) {
            this.account = account;
            this.expressionList = (List<IXExpression>) expressionList;
        }

        public Account getAccount() {
            return account;
        }

        public List<IXExpression> getExpressionList() {
            return expressionList;
        }
    }
}
