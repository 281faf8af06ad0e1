/*
 * Saves a caller-supplied list of packages for an account by forwarding the list to the
 * repository's saveUserExpressionPkgs. The repository's callback is then turned into the use
 * case's success or error result. No filtering, ordering or de-duplication happens here, so the
 * repository receives the list exactly as the request holds it. The response shape matches
 * DeleteUserExpressionPkg, which calls the same repository save after removing a package.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

public class SaveUserExpressionPkgs extends UseCase<SaveUserExpressionPkgs.RequestValues, SaveUserExpressionPkgs.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public SaveUserExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is checked once at construction and reused for every execution.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "mExpressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(SaveUserExpressionPkgs.RequestValues requestValues) {

        // The request's own list object is passed on, so changes made to that list before the save
        // completes can affect what is saved.
        mExpressionPkgsRepository.saveUserExpressionPkgs(requestValues.getAccount(), requestValues.getExpressionPkgs(), new IExpressionPkgsDataSource.SaveUserExpressionPkgsCallback() {
            @Override
            public void onUserExpressionPkgsSaved(ResponseLoadUserExpressionPkgs expressionPkgs) {
                ResponseValue responseValue = new ResponseValue(expressionPkgs);
                // Success carries whatever response the repository returned for the save.
                getUseCaseCallback().onSuccess(responseValue);
            }

            @Override
            public void onFail(ResponseLoadUserExpressionPkgs responseValues) {
                // Failure still wraps the repository's response, which must therefore be non-null
                // for the checkNotNull in ResponseValue.
                ResponseValue responseValue = new ResponseValue(responseValues);
                getUseCaseCallback().onError(responseValue);
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs;

        /**
         * Both the success and error paths build this wrapper, so a null response from the
         * repository is caught here by checkNotNull.
         */
        public ResponseValue(@NonNull ResponseLoadUserExpressionPkgs expressionPkgs) {
            responseLoadUserExpressionPkgs = ActivityUtils.checkNotNull(expressionPkgs, "expressionPkgs cannot be null!");
        }

        public ResponseLoadUserExpressionPkgs getLoadUserExpressionPkgs() {
            return responseLoadUserExpressionPkgs;
        }
    }

    /**
     * Pairs the account whose stored list is replaced with the packages to store. Both values can
     * be swapped through the setters before execution.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private List<ExpressionPkg> expressionPkgs;

        public List<ExpressionPkg> getExpressionPkgs() {
            return expressionPkgs;
        }

        public void setExpressionPkgs(List<ExpressionPkg> expressionPkgs) {
            this.expressionPkgs = expressionPkgs;
        }

        private Account account;

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public RequestValues(Account account, List<ExpressionPkg> expressionPkgs) {
            this.account = account;
            this.expressionPkgs = expressionPkgs;
        }
    }
}
