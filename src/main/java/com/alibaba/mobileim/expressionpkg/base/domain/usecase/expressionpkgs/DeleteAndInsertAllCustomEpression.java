/*
 * Replaces the custom expressions of one package in a single repository call, sending the account,
 * the package id and the new expression list to deleteAndInsertAllExpression. Success delivers the
 * repository's response through onSuccess. Failure carries no data, so onError gets a
 * ResponseValue whose response is null.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDelAndInsertCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.List;

/**
 * 删除表情包中的全部自定义表情并重新插入
 */
public class DeleteAndInsertAllCustomEpression extends UseCase<DeleteAndInsertAllCustomEpression.RequestValues, DeleteAndInsertAllCustomEpression.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteAndInsertAllCustomEpression(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The callbacks below fire whenever the repository answers; when the job was started
        // through UseCaseHandler, that is after run on a pool thread.
        mExpressionPkgsRepository.deleteAndInsertAllExpression(r.getAccount(), r.getExpressionPkgId(), r.getExpressionList(), new IExpressionPkgsDataSource.delAndInsertAllCustomExpressionPkgCallback() {
            @Override
            public void onCustomExpressionPkgdelAndInsertAll(ResponseDelAndInsertCustomExpressionPkg response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // Error listeners must handle getDelAndInsertCustomExpressionPkg returning null,
                // since onFail gives nothing to wrap.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDelAndInsertCustomExpressionPkg mResponse;

        public ResponseValue(ResponseDelAndInsertCustomExpressionPkg response) {
            mResponse = response;
        }

        public ResponseDelAndInsertCustomExpressionPkg getDelAndInsertCustomExpressionPkg() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * A primitive long, so the id can never be null, unlike the Long id of GetUserExpressions.
         */
        private final long expressionPkgId;
        private final List<IXExpression> expressionList;

        public RequestValues(Account account, long expressionPkgId, List<IXExpression> expressionList) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
            // Stored by reference, so changes the caller makes to the list before the worker runs
            // are seen by the repository.
            this.expressionList = expressionList;
        }

        public Account getAccount() {
            return account;
        }

        public long getExpressionPkgId() {
            return expressionPkgId;
        }

        public List<IXExpression> getExpressionList() {
            return expressionList;
        }
    }
}
