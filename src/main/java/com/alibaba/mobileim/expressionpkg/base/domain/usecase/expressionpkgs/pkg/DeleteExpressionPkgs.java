/*
 * Deletes a list of expression packages for an account through
 * ExpressionPkgsRepository.deleteExpressionPkgs. The DeleteExpressionPkgsCallback hands back a
 * ResponseDeleteExpressionPkgs on both outcomes: onExpressionPkgsDelete becomes onSuccess and
 * onFail becomes onError, each wrapped in a ResponseValue. The account and the packages are fixed
 * in RequestValues at construction, and the list passes to the repository unchanged.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseDeleteExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

/**
 * 删除表情包
 */
public class DeleteExpressionPkgs extends UseCase<DeleteExpressionPkgs.RequestValues, DeleteExpressionPkgs.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is stored as returned by ActivityUtils.checkNotNull, like the sibling use
        // cases.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The whole list goes into one repository call; this class does not split it into one call
        // per package.
        mExpressionPkgsRepository.deleteExpressionPkgs(r.getAccount(), r.getExpressionPkgs(), new IExpressionPkgsDataSource.DeleteExpressionPkgsCallback() {
            @Override
            public void onExpressionPkgsDelete(ResponseDeleteExpressionPkgs response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail(ResponseDeleteExpressionPkgs response) {
                // The failure response is kept, so handlers can read it through
                // getResponseDeleteExpressionPkgs() on the error result.
                getUseCaseCallback().onError(new ResponseValue(response));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDeleteExpressionPkgs mResponse;

        public ResponseValue(ResponseDeleteExpressionPkgs response) {
            mResponse = response;
        }

        public ResponseDeleteExpressionPkgs getResponseDeleteExpressionPkgs() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        /**
         * Holds ExpressionPkg items and is stored by reference; a null or empty list is not
         * rejected here.
         */
        private final List<ExpressionPkg> expressionPkgs;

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
