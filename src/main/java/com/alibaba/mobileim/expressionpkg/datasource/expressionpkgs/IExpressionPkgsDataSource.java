/*
 * Declares the operations that the repository and its remote and local sources all implement, so
 * one can stand in for another. No method returns a value; each takes a callback and results
 * arrive only through it. Most callbacks pair one success method with one failure method, and some
 * failure methods carry a response object while others carry nothing, so a caller can read failure
 * details only where the signature supplies them. The download callback instead has separate
 * methods for waiting, progress, completion, error, cancel and pause.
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
 * 获取表情包数据的实体
 */
public interface IExpressionPkgsDataSource {

    /**
     * Result of a package list request; both methods take the same response type, so a failure can
     * still hand data back.
     */
    interface LoadExpressionPkgsCallback {

        void onExpressionPkgsLoaded(ResponseLoadExpressionPkgs pkgs);

        void onDataNotAvailable(ResponseLoadExpressionPkgs pkgs);
    }

    /**
     * Result of one package detail lookup; in the repository either source may answer it, since a
     * local miss is retried remotely.
     */
    interface GetExpressionPkgDetailCallback {

        // 获取表情包详情成功
        void onExpressionPkgDetailLoaded(ResponseGetExpressionPkgDetail pkgDetail);

        void onDataNotAvailable(ResponseGetExpressionPkgDetail pkgDetail);
    }

    /**
     * Progress of one download plus unzip, each method naming the package it concerns;
     * onDownloadUnziping adds an int progress and onError an ExpressionPkgDownloadUnzipError. In
     * the repository, onComplete is reached only after the package's expressions are reloaded and
     * the package is handed to the local insert.
     */
    interface DownloadUnzipExpressionPkgCallback {

        // 排队中，等待下载
        void onWaiting(ExpressionPkg pkg);

        // 下载并解压缩
        void onDownloadUnziping(ExpressionPkg pkg, int progress);

        // 下载、解压缩完毕
        void onComplete(ExpressionPkg pkg);

        // 失败
        void onError(ExpressionPkg pkg,ExpressionPkgDownloadUnzipError type);

        // 取消下载
        void onCancel(ExpressionPkg pkg);

        // 下载暂停
        void onPaused(ExpressionPkg pkg);
    }

    interface LoadUserExpressionPkgsCallback {

        // 获取成功
        void onUserExpressionPkgsLoaded(ResponseLoadUserExpressionPkgs pkgs);

        // 获取数据失败
        void onDataNotAvailable(ResponseLoadUserExpressionPkgs pkgs);
    }

    /**
     * Uses ResponseLoadUserExpressionPkgs, the same response type as the load callback above, for
     * both success and failure.
     */
    interface SaveUserExpressionPkgsCallback {

        // 成功
        void onUserExpressionPkgsSaved(ResponseLoadUserExpressionPkgs pkgs);

        // 失败
        void onFail(ResponseLoadUserExpressionPkgs pkgs);
    }

    /**
     * Used by saveCustomExpressionPkg; both methods carry a ResponseAddCustomExpressionPkgs.
     */
    interface SaveCustomExpressionPkgsCallback {

        // 成功
        void onCustomExpressionPkgsSaved(ResponseAddCustomExpressionPkgs pkgs);

        // 失败
        void onFail(ResponseAddCustomExpressionPkgs pkgs);
    }

    interface LoadUserExpressionsCallback {

        void onUserExpressionsLoaded(ResponseGetExpressionList list);

        void onDataNotAvailable(ResponseGetExpressionList list);

    }

    /**
     * One request's custom expressions for getCustomExpressionList; onFail carries no data, so the
     * caller learns only that the load failed.
     */
    interface LoadCustomExpressionCallback {
        void onCustomExpressionLoaded(ResponseLoadCustomExpression customExpression);

        void onFail();
    }

    /**
     * Shared by saveCustomExpression, updateCustomExpressions and deleteCustomExpression, so the
     * same success method fires for a save, an update or a delete; a handler can tell them apart
     * only by the call it was passed to.
     */
    interface SaveCustomExpressionCallback {
        void onCustomExpressionSaved(ResponseLoadCustomExpression customExpression);

        void onFail(ResponseLoadCustomExpression customExpression);
    }

    interface LoadTeamExpressionCallback {
        void onTeamExpressionLoaded(ResponseLoadTeamExpression loadTeamExpression);

        void onFail();
    }

    interface LoadAllCustomExpressionCallback {
        void onAllCustomExpressionLoaded(ResponseLoadAllCustomExpression allCustomExpression);

        void onFail();
    }

    interface delCustomExpressionPkgCallback {
        void onCustomExpressionPkgdeled(ResponseDelCustomExpressionPkg delCustomPkg);

        void onFail();
    }

    interface delAndInsertAllCustomExpressionPkgCallback {
        void onCustomExpressionPkgdelAndInsertAll(ResponseDelAndInsertCustomExpressionPkg delAndInsert);

        void onFail();
    }

    /**
     * Shared by getCustomExpressionPkg and updateCustomExpressionPkg, so an update reports through
     * onCustomExpressionPkgLoaded just as a read does.
     */
    interface getCustomExpressionPkgCallback {
        void onCustomExpressionPkgLoaded(ResponseGetCustomExpressionPkg getCustomExpressionPkg);

        void onFail();
    }

    interface GetAllExpressionPkgsCallback {
        void onAllExpressionPkgsGet(ResponseGetAllExpressionPkgs getAllExpressionPkgs);

        void onFail();
    }

    interface GetExpressionPkgCallback {
        void onExpressionPkgGet(ResponeseGetExpressionPkg getExpressionPkg);

        void onFail();
    }

    /**
     * Used by insertExpressionPkgs; the repository also passes an instance to the local insert
     * after a download completes and forwards neither outcome.
     */
    interface InsertExpressionPkgCallback {
        void onExpressionPkgInsert(ResponseInsertExpressionPkgs insertExpressionPkgs);

        void onFail(ResponseInsertExpressionPkgs insertExpressionPkgs);
    }

    /**
     * Package update and delete both carry a response on failure, unlike GetExpressionsCallback
     * and UpdateExpressionsCallback below.
     */
    interface UpdateExpressionPkgCallback {
        void onExpressionPkgUpdate(ResponseUpdateExpressionPkgs updateExpressionPkgs);

        void onFail(ResponseUpdateExpressionPkgs updateExpressionPkgs);
    }

    interface DeleteExpressionPkgsCallback {
        void onExpressionPkgsDelete(ResponseDeleteExpressionPkgs deleteExpressionPkgs);

        void onFail(ResponseDeleteExpressionPkgs deleteExpressionPkgs);
    }

    interface GetExpressionsCallback {
        void onExpressionsGet(ResponseGetExpressions getExpressions);

        void onFail();
    }

    interface UpdateExpressionsCallback {
        void onExpressionsUpdate(ResponseUpdateExpressions updateExpressions);

        void onFail();
    }

    /**
     * Insert and delete of expressions carry a response on failure, while update of expressions
     * does not.
     */
    interface InsertExpressionsCallback {
        void onExpressionsInsert(ResponseInsertExpressions insertExpressions);

        void onFail(ResponseInsertExpressions insertExpressions);
    }

    interface DeleteExpressionsCallback {
        void onExpressionsDelete(ResponseDeleteExpressions deleteExpressions);

        void onFail(ResponseDeleteExpressions deleteExpressions);
    }

    /**
     * Loads the package list of the given type; the repository serves it from the remote source
     * alone.
     */
    void getExpressionPkgs(Account account, String type, @NonNull LoadExpressionPkgsCallback callback);

    /**
     * The only operation without an Account parameter; its inputs come from
     * GetUserExpressionPkgs.RequestValues.
     */
    void getUserExpressionPkgs(GetUserExpressionPkgs.RequestValues requestValues, @NonNull LoadUserExpressionPkgsCallback callback);

    /**
     * The package id is a String here, while getExpressionPkg takes a long id.
     */
    void getExpressionPkgDetail(Account account, @NonNull String expressionPkgId, @NonNull GetExpressionPkgDetailCallback callback);

    /**
     * Results arrive through the six state methods of DownloadUnzipExpressionPkgCallback rather
     * than a success and failure pair.
     */
    void downloadUnzipExpressionPkg(Account account, @NonNull ExpressionPkg pkg, @NonNull DownloadUnzipExpressionPkgCallback callback);

    void getUserExpressions(Account account, @NonNull Long expressionPkgTaobaoId, @NonNull LoadUserExpressionsCallback callback);

    void saveUserExpressionPkgs(Account account, List<ExpressionPkg> expressionPkgs, @NonNull SaveUserExpressionPkgsCallback callback);

    void saveCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback);

    void updateCustomExpressions(Account account, @NonNull List<IXExpression> ixExpressions, @NonNull SaveCustomExpressionCallback callback);

    /**
     * offset is an int here, while getExpressions takes a long offset and an int count.
     */
    void getCustomExpressionList(Account account, long expressionPkgId, int offset, long expressionType, @NonNull LoadCustomExpressionCallback callback);

    void getAllCustomExpressionMap(Account account, long expressionPkgId, int offset, @NonNull LoadAllCustomExpressionCallback callback);

    void deleteCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback);

    void deleteAndInsertAllExpression(Account account, @NonNull long expressionPkgId, @NonNull List<IXExpression> ixExpression, @NonNull delAndInsertAllCustomExpressionPkgCallback callback);

    void saveCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull SaveCustomExpressionPkgsCallback callback);

    void delateCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull delCustomExpressionPkgCallback callback);

    void getCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull getCustomExpressionPkgCallback callback);

    void updateCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull getCustomExpressionPkgCallback callback);

    void getAllExpressionPkgs(Account account, @NonNull GetAllExpressionPkgsCallback callback);

    void getExpressionPkg(Account account, @NonNull long expressionPkgId, @NonNull GetExpressionPkgCallback callback);

    void insertExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull InsertExpressionPkgCallback callback);

    void updateExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull UpdateExpressionPkgCallback callback);

    void deleteExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull DeleteExpressionPkgsCallback callback);

    void getExpressions(Account account, @NonNull long expressionPkgId, long offset,int count,@NonNull GetExpressionsCallback callback);

    void updateExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull UpdateExpressionsCallback callback);

    void insertExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull InsertExpressionsCallback callback);

    /**
     * Takes the same List of IXExpression as insertExpressions and updateExpressions, so the three
     * differ in their callback types.
     */
    void deleteExpressions(Account account,@NonNull List<IXExpression> ixExpression, @NonNull DeleteExpressionsCallback callback);
}
