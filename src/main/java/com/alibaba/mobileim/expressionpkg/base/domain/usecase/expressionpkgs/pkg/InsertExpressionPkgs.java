/*
 * Inserts a list of expression packages for an account through the repository and turns the
 * repository's callback into use-case success or error. On success it first reports the result to
 * the use-case callback. It then walks the request's packages and hands each one with a shop id
 * other than -1 to the roaming center for that account. The request carries the account and list
 * as given, and the response wraps the repository's result, which must be non-null.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseInsertExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;

import java.util.List;

public class InsertExpressionPkgs extends UseCase<InsertExpressionPkgs.RequestValues,
        InsertExpressionPkgs.ResponseValue>{

    /**
     * Set once in the constructor; checkNotNull rejects null, so executeUseCase calls it without
     * further checks.
     */
    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public InsertExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "mExpressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // requestValues is final so the anonymous callback can read the same account and list
        // later, when the repository answers.
        mExpressionPkgsRepository.insertExpressionPkgs(requestValues.getAccount(), requestValues.getExpressionPkgs(), new IExpressionPkgsDataSource.InsertExpressionPkgCallback() {
            @Override
            public void onExpressionPkgInsert(ResponseInsertExpressionPkgs responseInsertExpressionPkgs) {
                ResponseValue responseValue = new ResponseValue(responseInsertExpressionPkgs);
                // Success goes to the caller before any package is handed to the roaming center.
                getUseCaseCallback().onSuccess(responseValue);
                List<ExpressionPkg> expressionPkgs=requestValues.getExpressionPkgs();
                for(int i=0;i<expressionPkgs.size();i++){
                    // -1 marks a package with no shop, so only real shop ids are roamed. For
                    // example, shop ids [-1, 42] add only the second package.
                    if(expressionPkgs.get(i).getShopId()!=-1L){
                        RoamCenter.getInstance().addShopToRoam(requestValues.getAccount(),expressionPkgs.get(i));
                    }
                }
            }

            @Override
            public void onFail(ResponseInsertExpressionPkgs responseInsertExpressionPkgs) {
                ResponseValue responseValue = new ResponseValue(responseInsertExpressionPkgs);
                // Failure wraps the same response type and skips the roaming step, so callers read
                // details through getResponseInsertExpressionPkgs on either path.
                getUseCaseCallback().onError(responseValue);
            }
        });
    }

    /**
     * 接口返回值类
     */
    public static final class ResponseValue implements UseCase.ResponseValue {
        /**
         * Assigned only in the constructor after the null check; there is no setter.
         */
        private ResponseInsertExpressionPkgs responseInsertExpressionPkgs;

        public ResponseValue(@NonNull ResponseInsertExpressionPkgs pkgs) {
            responseInsertExpressionPkgs = ActivityUtils.checkNotNull(pkgs, "expressionPkgs cannot be null!");
        }

        public ResponseInsertExpressionPkgs getResponseInsertExpressionPkgs(){
            return responseInsertExpressionPkgs;
        }
    }

    /**
     * 接口的请求参数
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private List<ExpressionPkg> expressionPkgs;
        private Account account;

        public List<ExpressionPkg> getExpressionPkgs() {
            return expressionPkgs;
        }

        public void setExpressionPkgs(List<ExpressionPkg> expressionPkgs) {
            this.expressionPkgs = expressionPkgs;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        /**
         * Nothing is checked here. executeUseCase reads the list's size on success, so the list
         * must be non-null by the time the repository answers.
         */
        public RequestValues(Account account, List<ExpressionPkg> expressionPkgs) {
            this.account = account;
            this.expressionPkgs=expressionPkgs;
        }
    }


}
