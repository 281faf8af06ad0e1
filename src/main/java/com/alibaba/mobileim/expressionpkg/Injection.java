/*
 * Builds the expression-package data layer and its use cases by hand, as static factory methods.
 * The real repository is assembled from a remote data source and a local data source, and only the
 * local one needs the Context. Every use-case provider calls provideExpressionPkgsRepository and
 * wraps the result in a newly created use-case object. Callers get use cases from this class and a
 * UseCaseHandler from provideUseCaseHandler. No state lives in this class, so any sharing of
 * objects comes from the getInstance methods it calls.
 */
package com.alibaba.mobileim.expressionpkg;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondetail.GetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondetail.GetUserExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondownload.DownloadUnzipExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.DeleteAndInsertAllCustomEpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.DeleteCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.DeleteCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.DeleteUserExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetAllCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetTeamExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.SaveCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.SaveCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.SaveUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.UpdateCustomExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.UpdateCustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.DeleteExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.GetAllExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.GetExpressionPkgWithoutList;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.pkg.UpdateExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.DeleteExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.GetExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.InsertExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions.UpdateExpressions;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsFakeDataSource;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.local.ExpressionPkgsLocalDataSource;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.remote.jdy.ExpressionPkgsRemoteDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;

/**
 * Holds no fields; each provider works only from its Context argument.
 */
public class Injection {

    /**
     * 返回数据仓库对象
     * @param context
     * @return
     */
    public static ExpressionPkgsRepository provideExpressionPkgsRepository(@NonNull Context context) {
        // The context is checked at this shared entry point before being passed on, and the
        // real-repository method checks it again.
        ActivityUtils.checkNotNull(context);
        // Every use-case provider in this class reaches the repository through this line. Pointing
        // all of them at a different repository only means changing this one call.
        return provideExpressionPkgsRealRepository(context);
    }

    /**
     * Combines the remote source, which is obtained without any context, with the local source,
     * which is the only part that receives the Context.
     */
    public static ExpressionPkgsRepository provideExpressionPkgsRealRepository(@NonNull Context context) {
        ActivityUtils.checkNotNull(context);
        // Argument order matters: the remote source goes first and the local source second.
        return ExpressionPkgsRepository.getInstance(ExpressionPkgsRemoteDataSource.getInstance(),
                ExpressionPkgsLocalDataSource.getInstance(context));
    }


    /**
     * Builds a repository with the fake source in both positions where the real one takes remote
     * and local sources. The context is checked here but is not passed on.
     */
    public static ExpressionPkgsRepository provideExpressionPkgsFakeRepository(@NonNull Context context) {
        ActivityUtils.checkNotNull(context);
        // ExpressionPkgsFakeDataSource.getInstance() is called once for each slot, in the same
        // order the real repository uses for remote and local.
        return ExpressionPkgsRepository.getInstance(ExpressionPkgsFakeDataSource.getInstance(),
                ExpressionPkgsFakeDataSource.getInstance());
    }

    /**
     * 注入 用例
     */
    public static GetExpressionPkgs provideGetExpressionPkgs(@NonNull Context context) {
        // Each call creates a new GetExpressionPkgs with the new keyword. Only the repository is
        // obtained through getInstance, so no use-case object here is reused between calls.
        return new GetExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static GetExpressionPkgDetail provideGetExpressionPkgDetail(@NonNull Context context) {
        return new GetExpressionPkgDetail(provideExpressionPkgsRepository(context));
    }

    public static GetUserExpressionPkgs provideGetUserExpressionPkgs(@NonNull Context context) {
        return new GetUserExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static GetUserExpressions provideGetUserExpressions(@NonNull Context context) {
        return new GetUserExpressions(provideExpressionPkgsRepository(context));
    }

    /**
     * Like the other use cases, the download-and-unzip case receives only the repository and no
     * Context of its own. The Context is used solely to build that repository.
     */
    public static DownloadUnzipExpressionPkg provideDownloadUnzipExpressionPkg(@NonNull Context context) {
        return new DownloadUnzipExpressionPkg(provideExpressionPkgsRepository(context));
    }

    public static SaveUserExpressionPkgs provideSaveUserExpressionPkgs(@NonNull Context context) {
        return new SaveUserExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static DeleteUserExpressionPkg provideDeleteUserExpressionPkgs(@NonNull Context context) {
        return new DeleteUserExpressionPkg(provideExpressionPkgsRepository(context));
    }

    // custom expression

    public static GetCustomExpression providedGetCustomExpression(@NonNull Context context) {
        // The custom-expression providers start here. They are built over the same repository as
        // the package providers above, not over a separate store.
        return new GetCustomExpression(provideExpressionPkgsRepository(context));
    }


    public static GetTeamExpression providedGetTeamExpression(@NonNull Context context) {
        return new GetTeamExpression(provideExpressionPkgsRepository(context));
    }

    public static GetAllCustomExpression providedGetAllCustomExpression(@NonNull Context context) {
        return new GetAllCustomExpression(provideExpressionPkgsRepository(context));
    }

    public static SaveCustomExpression providedSaveCustomExpression(@NonNull Context context) {
        return new SaveCustomExpression(provideExpressionPkgsRepository(context));
    }

    public static UpdateCustomExpression providedUpdateCustomExpression(@NonNull Context context) {
        return new UpdateCustomExpression(provideExpressionPkgsRepository(context));
    }

    public static DeleteCustomExpression providedDeleteCustomExpression(@NonNull Context context) {
        return new DeleteCustomExpression(provideExpressionPkgsRepository(context));
    }

    public static DeleteAndInsertAllCustomEpression providedDeleteAndInsertAllCustomExpression(@NonNull Context context) {
        // Built the same way as the other custom-expression cases, with a new instance over the
        // shared repository on every call.
        return new DeleteAndInsertAllCustomEpression(provideExpressionPkgsRepository(context));
    }

    public static SaveCustomExpressionPkg providedSaveCustomExpressionPkg(@NonNull Context context) {
        return new SaveCustomExpressionPkg(provideExpressionPkgsRepository(context));
    }

    public static DeleteCustomExpressionPkg providedDeleteCustomExpressionPkg(@NonNull Context context) {
        return new DeleteCustomExpressionPkg(provideExpressionPkgsRepository(context));
    }

    public static GetCustomExpressionPkg providedCustomExpressionPkg(@NonNull Context context) {
        return new GetCustomExpressionPkg(provideExpressionPkgsRepository(context));
    }

    public static UpdateCustomExpressionPkg providedUpdateCustomExpressionPkg(@NonNull Context context) {
        return new UpdateCustomExpressionPkg(provideExpressionPkgsRepository(context));
    }

    public static GetAllExpressionPkgs providedGetAllExpressionPkgs(@NonNull Context context) {
        // Providers from here on come from the pkg and expressions use-case packages. They are
        // still built the same way, each over the repository returned by
        // provideExpressionPkgsRepository.
        return new GetAllExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static GetExpressionPkgWithoutList providedGetExpressionPkg(@NonNull Context context) {
        return new GetExpressionPkgWithoutList(provideExpressionPkgsRepository(context));
    }

    public static DeleteExpressionPkgs providedDeleteExpressionPkgs(@NonNull Context context) {
        return new DeleteExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static UpdateExpressionPkgs providedUpdateExpressionPkgs(@NonNull Context context) {
        return new UpdateExpressionPkgs(provideExpressionPkgsRepository(context));
    }

    public static GetExpressions providedGetExpressions(@NonNull Context context) {
        // Each call returns a fresh GetExpressions, so a caller that wants one instance throughout
        // must keep the returned object itself.
        return new GetExpressions(provideExpressionPkgsRepository(context));
    }

    public static UpdateExpressions providedUpdateExpressions(@NonNull Context context) {
        return new UpdateExpressions(provideExpressionPkgsRepository(context));
    }

    public static InsertExpressions providedInsertExpressions(@NonNull Context context) {
        return new InsertExpressions(provideExpressionPkgsRepository(context));
    }

    public static DeleteExpressions providedDeleteExpressions(@NonNull Context context) {
        return new DeleteExpressions(provideExpressionPkgsRepository(context));
    }

    public static UseCaseHandler provideUseCaseHandler() {
        // This is the only provider that takes no Context and creates no new object. It returns
        // whatever UseCaseHandler.getInstance() yields.
        return UseCaseHandler.getInstance();
    }

}
