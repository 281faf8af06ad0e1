/*
 * Saves a list of expressions for an account through the package repository and forwards the
 * outcome to the use-case callback. executeUseCase passes the request's account and list straight
 * to insertExpressions. The repository's result object, which must be non-null, is wrapped in a
 * ResponseValue and sent to onSuccess or onError. Unlike the package insert, nothing else happens
 * after success.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseInsertExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 保存表情
 */
public class InsertExpressions extends UseCase<InsertExpressions.RequestValues,
        InsertExpressions.ResponseValue>{

    /**
     * Set once in the constructor; checkNotNull rejects a null repository up front.
     */
    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public InsertExpressions(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "mExpressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The outcome arrives only through this callback. The request's fields are not checked
        // here, so a null account or list is passed to the repository as is.
        mExpressionPkgsRepository.insertExpressions(requestValues.getAccount(),requestValues.getExpressionList(), new IExpressionPkgsDataSource.InsertExpressionsCallback() {
            @Override
            public void onExpressionsInsert(ResponseInsertExpressions expressionPkg) {
                ResponseValue responseValue = new ResponseValue(expressionPkg);
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onFail(ResponseInsertExpressions expressionPkg) {
                // Success and failure carry the same response type, so callers tell them apart
                // only by which callback fires.
                ResponseValue responseValue = new ResponseValue(expressionPkg);
                getUseCaseCallback().onError(responseValue);
            }
        });
    }

    /**
     * 接口返回值类
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        private ResponseInsertExpressions responseInsertExpressions;

        public ResponseValue(@NonNull ResponseInsertExpressions expressionPkgs) {
            // A null result from the repository is rejected here, inside the repository's
            // callback, before the use-case callback is reached.
            responseInsertExpressions = ActivityUtils.checkNotNull(expressionPkgs, "expressionPkgs cannot be null!");
        }

        public ResponseInsertExpressions getResponseInsertExpressions(){
            return responseInsertExpressions;
        }
    }

    /**
     * 接口的请求参数
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private List<IXExpression> mExpressionList;
        private Account account;

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public void setExpressionList(List<IXExpression> expressionList){
            this.mExpressionList=expressionList;
        }

        public List<IXExpression> getExpressionList(){
            return mExpressionList;
        }

        /**
         * The setters can replace the account or list after construction; executeUseCase reads
         * both only when it runs.
         */
        public RequestValues(Account account, List<IXExpression> expressionList) {
            this.account = account;
            this.mExpressionList=expressionList;
        }
    }


}
