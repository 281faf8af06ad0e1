/*
 * Provides an expression-package data source that stores nothing. Every request is answered at
 * once by calling the caller's callback on the calling thread: lookups report onDataNotAvailable
 * or onFail, and writes and deletes report onFail. A single shared instance, created on first use,
 * is handed out by getInstance. Because nothing is ever saved, a later read never sees an earlier
 * write.
 */
package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseAddCustomExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDelAndInsertCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDelCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionList;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadAllCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadTeamExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponeseGetExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseDeleteExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseInsertExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseUpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseDeleteExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseGetExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseInsertExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseUpdateExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.status.ExpressionPkgDownloadUnzipError;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import java.util.List;

/**
 * A data source that holds no data: every request reports that nothing is available.
 */
public class ExpressionPkgsFakeDataSource implements IExpressionPkgsDataSource {

    /**
     * Stays null until the first getInstance call; after that, every caller receives this same
     * object.
     */
    private static ExpressionPkgsFakeDataSource INSTANCE;

    /**
     * The constructor is private, so the only way to get an instance is through getInstance.
     */
    private ExpressionPkgsFakeDataSource() {
    }

    /**
     * Creates the instance on the first call and returns the stored one on every later call.
     */
    public static ExpressionPkgsFakeDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExpressionPkgsFakeDataSource();
        }
        return INSTANCE;
    }

    /**
     * The callback receives a newly built, empty response. Because the call happens before this
     * method returns, code placed after the call already sees the result.
     */
    @Override
    public void getExpressionPkgs(Account account, String type, @NonNull LoadExpressionPkgsCallback callback) {
        callback.onDataNotAvailable(new ResponseLoadExpressionPkgs());
    }

    /**
     * Ignores requestValues entirely and reports no data with an empty user-package response.
     */
    @Override
    public void getUserExpressionPkgs(GetUserExpressionPkgs.RequestValues requestValues, @NonNull LoadUserExpressionPkgsCallback callback) {
        callback.onDataNotAvailable(new ResponseLoadUserExpressionPkgs());
    }

    /**
     * The package id is not read; every id gives the same empty detail response.
     */
    @Override
    public void getExpressionPkgDetail(Account account, @NonNull String expressionPkgId, @NonNull GetExpressionPkgDetailCallback callback) {
        callback.onDataNotAvailable(new ResponseGetExpressionPkgDetail());
    }

    /**
     * Download and unzip always fail here: the package that was passed in is returned to onError
     * together with an error object built from status 1.
     */
    @Override
    public void downloadUnzipExpressionPkg(Account account, @NonNull ExpressionPkg pkg, @NonNull DownloadUnzipExpressionPkgCallback callback) {
        callback.onError(pkg, new ExpressionPkgDownloadUnzipError(1));
    }

    /**
     * The id parameter is a boxed Long, but it is never read or unboxed, so a null value causes no
     * problem here.
     */
    @Override
    public void getUserExpressions(Account account, @NonNull Long expressionPkgTaobaoId, @NonNull LoadUserExpressionsCallback callback) {
        callback.onDataNotAvailable(new ResponseGetExpressionList());
    }

    /**
     * Save calls report onFail with an empty response, so any caller that waits for success never
     * gets it from this source.
     */
    @Override
    public void saveUserExpressionPkgs(Account account, List<ExpressionPkg> expressionPkgs, @NonNull SaveUserExpressionPkgsCallback callback) {
        callback.onFail(new ResponseLoadUserExpressionPkgs());
    }

    /**
     * The expression list is not read; both the save and the update of custom expressions fail
     * with an empty ResponseLoadCustomExpression.
     */
    @Override
    public void saveCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback) {
        callback.onFail(new ResponseLoadCustomExpression());
    }

    @Override
    public void updateCustomExpressions(Account account, @NonNull List<IXExpression> ixExpressions, @NonNull SaveCustomExpressionCallback callback) {
        callback.onFail(new ResponseLoadCustomExpression());
    }

    /**
     * This callback's onFail takes no argument, so the caller gets no response object, only the
     * failure signal.
     */
    @Override
    public void getCustomExpressionList(Account account, long expressionPkgId, int offset, long expressionType, @NonNull LoadCustomExpressionCallback callback) {
        callback.onFail();
    }

    /**
     * Like the list variant, this fails without a payload regardless of the package id or offset.
     */
    @Override
    public void getAllCustomExpressionMap(Account account, long expressionPkgId, int offset, @NonNull LoadAllCustomExpressionCallback callback) {
        callback.onFail();
    }

    /**
     * The delete fails with the same empty response type used for saves, which leaves nothing
     * changed.
     */
    @Override
    public void deleteCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback) {
        callback.onFail(new ResponseLoadCustomExpression());
    }

    /**
     * The delete-then-insert never starts, so the callback gets onFail with no response.
     */
    @Override
    public void deleteAndInsertAllExpression(Account account, @NonNull long expressionPkgId, @NonNull List<IXExpression> ixExpression, @NonNull delAndInsertAllCustomExpressionPkgCallback callback) {
        callback.onFail();
    }

    /**
     * Saving a custom package reports onFail with an empty ResponseAddCustomExpressionPkgs.
     */
    @Override
    public void saveCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull SaveCustomExpressionPkgsCallback callback) {
        callback.onFail(new ResponseAddCustomExpressionPkgs());
    }

    /**
     * The delete, get and update calls for custom packages each report an argument-less onFail.
     */
    @Override
    public void delateCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull delCustomExpressionPkgCallback callback) {
        callback.onFail();
    }

    @Override
    public void getCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull getCustomExpressionPkgCallback callback) {
        callback.onFail();
    }

    @Override
    public void updateCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull getCustomExpressionPkgCallback callback) {
        callback.onFail();
    }

    /**
     * The all-packages and single-package lookups fail without a response object instead of
     * returning empty data.
     */
    @Override
    public void getAllExpressionPkgs(Account account, @NonNull GetAllExpressionPkgsCallback callback) {
        callback.onFail();
    }

    @Override
    public void getExpressionPkg(Account account, @NonNull long expressionPkgId, @NonNull GetExpressionPkgCallback callback) {
        callback.onFail();
    }

    /**
     * Insert, update and delete of packages each fail with an empty response of their own type.
     */
    @Override
    public void insertExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull InsertExpressionPkgCallback callback) {
        callback.onFail(new ResponseInsertExpressionPkgs());
    }

    @Override
    public void updateExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull UpdateExpressionPkgCallback callback) {
        callback.onFail(new ResponseUpdateExpressionPkgs());
    }

    @Override
    public void deleteExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull DeleteExpressionPkgsCallback callback) {
        callback.onFail(new ResponseDeleteExpressionPkgs());
    }

    /**
     * The paging arguments offset and count are ignored; the call fails without a payload.
     */
    @Override
    public void getExpressions(Account account, @NonNull long expressionPkgId, long offset,int count,@NonNull GetExpressionsCallback callback) {
        callback.onFail();
    }

    /**
     * Updating expressions reports an argument-less onFail, while insert and delete below pass an
     * empty response.
     */
    @Override
    public void updateExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull UpdateExpressionsCallback callback) {
        callback.onFail();
    }

    @Override
    public void insertExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull InsertExpressionsCallback callback) {
        callback.onFail(new ResponseInsertExpressions());
    }

    @Override
    public void deleteExpressions(Account account,@NonNull List<IXExpression> ixExpression, @NonNull DeleteExpressionsCallback callback) {
        callback.onFail(new ResponseDeleteExpressions());
    }
}
