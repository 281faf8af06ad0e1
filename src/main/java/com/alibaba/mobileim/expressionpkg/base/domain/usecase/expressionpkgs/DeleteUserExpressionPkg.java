/*
 * Runs the delete as a chain of asynchronous repository calls in which each step starts inside the
 * previous step's callback. The load step completes before filtering, filtering happens before the
 * save, and the save completes before any files are touched. Every outcome reaches the caller
 * through getUseCaseCallback: success after the save, and an error if either the load or the save
 * fails, with the repository's own response wrapped in both cases.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes one package from the account's list. It reloads the stored list, drops matching entries,
 * saves what remains, then removes their local directory.
 */
public class DeleteUserExpressionPkg extends UseCase<DeleteUserExpressionPkg.RequestValues, DeleteUserExpressionPkg.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DeleteUserExpressionPkg(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        // The repository is passed through checkNotNull before it is stored for every execution.
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "mExpressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(DeleteUserExpressionPkg.RequestValues values) {
        // getShopId returns a primitive long that is boxed here, so a package without a shop
        // entity gives -1, and that value matches only stored entries that also have no shop
        // entity.
        final Long packageId = values.getExpressionPkg().getShopId();
        final Account account = values.getAccount();
        // The load request carries only the account, so the list being filtered is the account's
        // full stored list.
        final GetUserExpressionPkgs.RequestValues requestValues = new GetUserExpressionPkgs.RequestValues(values.getAccount());

        mExpressionPkgsRepository.getUserExpressionPkgs(requestValues, new IExpressionPkgsDataSource.LoadUserExpressionPkgsCallback() {
            @Override
            public void onUserExpressionPkgsLoaded(ResponseLoadUserExpressionPkgs expressionPkgs) {
                final List<ExpressionPkg> list = expressionPkgs.getList();
                final List<ExpressionPkg> saveList = new ArrayList<>();
                // Drop the matching package, keep the rest; its local files go once the save succeeds
                for (ExpressionPkg expressionPkg : list) {
                    // Matching is by shop id, not roamId, so every entry with this id is dropped.
                    if (packageId != null && packageId.equals(expressionPkg.getShopId())) {
                        // Its directory is removed after the save succeeds.
                    } else {
                        saveList.add(expressionPkg);
                    }
                }

                // The files are deleted only after the save succeeds; if it fails, they are kept.
                mExpressionPkgsRepository.saveUserExpressionPkgs(values.getAccount(), saveList, new IExpressionPkgsDataSource.SaveUserExpressionPkgsCallback() {
                    @Override
                    public void onUserExpressionPkgsSaved(ResponseLoadUserExpressionPkgs expressionPkgs) {
                        // A size difference shows that something was removed. For example, with 5
                        // loaded and 1 matched, 4 are saved and the directory is deleted. With no
                        // match the sizes are equal, the unchanged list is still saved and success
                        // is still reported, but no directory is deleted.
                        if (saveList.size() != list.size()) {
                            // The directory path is derived from both the package id and the
                            // account's lid.
                            ExpressionUtils.delDir(ExpressionUtils.getExpressionPkgDir(packageId.longValue(), account.getLid()));
                        }
                        ResponseValue responseValue = new ResponseValue(expressionPkgs);
                        getUseCaseCallback().onSuccess(responseValue);
                    }

                    @Override
                    public void onFail(ResponseLoadUserExpressionPkgs responseValues) {
                        ResponseValue responseValue = new ResponseValue(responseValues);
                        getUseCaseCallback().onError(responseValue);
                    }
                });
            }

            @Override
            public void onDataNotAvailable(ResponseLoadUserExpressionPkgs responseValues) {
                // When the load fails, nothing is saved and nothing is deleted, and the error
                // carries the load response.
                ResponseValue responseValue = new ResponseValue(responseValues);
                getUseCaseCallback().onError(responseValue);
            }
        });
    }

    /**
     * Wraps the repository response from the save or load step. The response is passed through
     * checkNotNull, so success and error paths alike need a non-null response.
     */
    public static final class ResponseValue implements UseCase.ResponseValue {

        private ResponseLoadUserExpressionPkgs responseLoadUserExpressionPkgs;

        public ResponseValue(@NonNull ResponseLoadUserExpressionPkgs expressionPkgs) {
            responseLoadUserExpressionPkgs = ActivityUtils.checkNotNull(expressionPkgs, "expressionPkgs cannot be null!");
        }

        public ResponseLoadUserExpressionPkgs getLoadUserExpressionPkgs() {
            return responseLoadUserExpressionPkgs;
        }
    }

    /**
     * Only the package's shop id and the account are read during execution, and both can be
     * replaced through the setters before the use case runs.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private ExpressionPkg expressionPkg;

        public ExpressionPkg getExpressionPkg() {
            return expressionPkg;
        }

        public void setExpressionPkg(ExpressionPkg expressionPkg) {
            this.expressionPkg = expressionPkg;
        }

        private Account account;

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public RequestValues(Account account, ExpressionPkg expressionPkg) {
            this.account = account;
            this.expressionPkg = expressionPkg;
        }
    }
}
