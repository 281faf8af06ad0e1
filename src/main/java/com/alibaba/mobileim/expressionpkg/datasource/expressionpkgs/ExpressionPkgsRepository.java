/*
 * Serves expression package data by sending each call to one of two injected sources, remote or
 * local, and passing results back through the same callback types the sources use. The package
 * list goes to the remote source only. Package details are tried locally first, and the remote
 * source is asked when the local one reports no data. A download and unzip runs on the remote
 * source; on completion the package's expressions are reread from local storage and the package is
 * handed to the local insert before the caller is told. Every custom expression, package and
 * expression read or write goes straight to the local source, and one shared instance lives in a
 * static field created by getInstance and cleared by destroyInstance.
 */
package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressionpkgs.ResponseInsertExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.status.ExpressionPkgDownloadUnzipError;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情仓库
 */
public class ExpressionPkgsRepository implements IExpressionPkgsDataSource {

    /**
     * The shared instance; null until the first getInstance call and null again after
     * destroyInstance, which lets the next getInstance build a new one from whatever sources it is
     * given.
     */
    private static ExpressionPkgsRepository INSTANCE = null;

    /**
     * Backend source, used only for the package list, the detail fallback and download plus unzip.
     */
    private final IExpressionPkgsDataSource mExpressionPkgsRemoteDataSource;

    /**
     * Device storage source: first stop for package details, target of the insert after a
     * completed download, and the only handler of every operation other than the package list and
     * download.
     */
    private final IExpressionPkgsDataSource mExpressionPkgsLocalDataSource;

    boolean mCacheIsDirty = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private ExpressionPkgsRepository(@NonNull IExpressionPkgsDataSource expressionPkgsRemoteDataSource,
                                     @NonNull IExpressionPkgsDataSource expressionPkgsLocalDataSource) {
        // Each field holds what ActivityUtils.checkNotNull returns for the given source, and both
        // are final, so the sources stay fixed for the life of this instance.
        mExpressionPkgsRemoteDataSource = ActivityUtils.checkNotNull(expressionPkgsRemoteDataSource);
        mExpressionPkgsLocalDataSource = ActivityUtils.checkNotNull(expressionPkgsLocalDataSource);
    }

    /**
     * 如果没有instance，就生成新的instance。否则返回原有instance。
     *
     * @param expressionPkgsRemoteDataSource the backend data source
     * @param expressionPkgsLocalDataSource  the device storage data source
     * @return the {@link ExpressionPkgsRepository} instance
     */
    public static ExpressionPkgsRepository getInstance(IExpressionPkgsDataSource expressionPkgsRemoteDataSource,
                                      IExpressionPkgsDataSource expressionPkgsLocalDataSource) {
        // The sources are used only when no instance exists yet; later calls ignore their
        // arguments and return the existing instance with its original sources. Example:
        // getInstance(r1, l1) then getInstance(r2, l2) returns the object built from r1 and l1.
        if (INSTANCE == null) {
            INSTANCE = new ExpressionPkgsRepository(expressionPkgsRemoteDataSource, expressionPkgsLocalDataSource);
        }
        return INSTANCE;
    }


    /**
     * 当单例哪里也不用的时候，销毁单例
     */
    public static void destroyInstance() {
        // Dropping the reference leaves both sources as they are; a following getInstance call
        // builds a new repository from the sources passed to it.
        INSTANCE = null;
    }

    /**
     * 从远程获取表情包列表，然后调用回调函数。
     *
     * @param callback
     */
    @Override
    public void getExpressionPkgs(Account account,String type,@NonNull final LoadExpressionPkgsCallback callback) {
        // Only the callback is checked; account and type reach the remote source as given.
        ActivityUtils.checkNotNull(callback);

        // The remote source is the only one consulted, with no local fallback when it reports no
        // data.
        getExpressionsFromRemoteDataSource(account,type,callback);
    }

    /**
     * 获取用户下载成功的表情包
     *
     * @param requestValues
     * @param callback
     */
    @Override
    public void getUserExpressionPkgs(final GetUserExpressionPkgs.RequestValues requestValues, @NonNull final LoadUserExpressionPkgsCallback callback) {
        ActivityUtils.checkNotNull(callback);
        // Local only; the wrapper hands each outcome to the caller with the same response object,
        // success and failure alike.
        mExpressionPkgsLocalDataSource.getUserExpressionPkgs(requestValues,new LoadUserExpressionPkgsCallback() {
            @Override
            public void onUserExpressionPkgsLoaded(ResponseLoadUserExpressionPkgs response) {
                callback.onUserExpressionPkgsLoaded(response);
            }

            @Override
            public void onDataNotAvailable(ResponseLoadUserExpressionPkgs response) {
                callback.onDataNotAvailable(response);
            }
        });
    }

    /**
     * 先从本地获取表情包详情，本地没有时从远程获取。
     *
     * @param expressionPkgId
     * @param callback
     */
    @Override
    public void getExpressionPkgDetail(Account account, @NonNull String expressionPkgId, @NonNull final GetExpressionPkgDetailCallback callback) {
        ActivityUtils.checkNotNull(expressionPkgId);
        ActivityUtils.checkNotNull(callback);
        // Local source first; its success is passed straight to the caller.
        mExpressionPkgsLocalDataSource.getExpressionPkgDetail(account,expressionPkgId,new GetExpressionPkgDetailCallback() {
            @Override
            public void onExpressionPkgDetailLoaded(ResponseGetExpressionPkgDetail pkgDetail) {
                callback.onExpressionPkgDetailLoaded(pkgDetail);
            }

            // On a local miss the local response is dropped and the same account and id go to the
            // remote source, whose success or failure is what the caller receives.
            @Override
            public void onDataNotAvailable(ResponseGetExpressionPkgDetail pkgDetail) {
                // 本地没有，从远程获取
                mExpressionPkgsRemoteDataSource.getExpressionPkgDetail(account,expressionPkgId, new GetExpressionPkgDetailCallback() {
                    @Override
                    public void onExpressionPkgDetailLoaded(ResponseGetExpressionPkgDetail pkgDetail) {
                        callback.onExpressionPkgDetailLoaded(pkgDetail);
                    }

                    @Override
                    public void onDataNotAvailable(ResponseGetExpressionPkgDetail pkgDetail) {
                        // 返回请求网络错误
                        callback.onDataNotAvailable(pkgDetail);
                    }
                });
            }
        });
    }

    /**
     * 下载并解压表情包
     *
     * @param account
     * @param pkg
     * @param callback
     */
    @Override
    public void downloadUnzipExpressionPkg(Account account, @NonNull ExpressionPkg pkg, @NonNull final DownloadUnzipExpressionPkgCallback callback) {
        // Download and unzip are left entirely to the remote source. Every state callback is
        // forwarded one to one with the same package. On completion the package is stored as one
        // of the user's packages.
        mExpressionPkgsRemoteDataSource.downloadUnzipExpressionPkg(account,pkg, new DownloadUnzipExpressionPkgCallback() {
            // Waiting, progress, error, cancel and pause pass straight through with the same
            // arguments; only onComplete does work before forwarding.
            @Override
            public void onWaiting(ExpressionPkg pkg) {
                callback.onWaiting(pkg);
            }

            @Override
            public void onDownloadUnziping(ExpressionPkg pkg, int progress) {
                callback.onDownloadUnziping(pkg, progress);
            }

            @Override
            public void onComplete(ExpressionPkg pkg) {
                // insertExpressionPkgs takes a list, so the finished package is wrapped in a
                // one-element list.
                List<ExpressionPkg> pkgs = new ArrayList<>();
                pkgs.add(pkg);
                // Rereads the package's expressions from local storage by the package's shop id
                // and the account's lid; account must be non-null here or getLid throws a
                // NullPointerException.
                List<Expression> expressions = ExpressionUtils.getLocalExpressions(pkg.getShopId(), account.getLid());
                // When the lookup returns null the package keeps its previous expression list and
                // count; otherwise both are replaced. Example: 16 expressions found means
                // expressionList holds exactly those 16 and the count becomes 16, whatever it held
                // before.
                if (expressions != null) {
                    pkg.expressionList.clear();
                    pkg.expressionList.addAll(expressions);
                    pkg.setExpressionCount(expressions.size());
                }
                // pkg is the object just updated and the one handed to onComplete below, so the
                // stored and the reported package carry the same expression list. Neither outcome
                // of this insert is passed to the caller.
                mExpressionPkgsLocalDataSource.insertExpressionPkgs(account, pkgs, new InsertExpressionPkgCallback() {
                    @Override
                    public void onExpressionPkgInsert(ResponseInsertExpressionPkgs insertExpressionPkgs) {
                    }

                    @Override
                    public void onFail(ResponseInsertExpressionPkgs insertExpressionPkgs) {
                    }
                });
                // Called once insertExpressionPkgs returns; nothing here depends on which insert
                // callback fired.
                callback.onComplete(pkg);
            }

            @Override
            public void onError(ExpressionPkg pkg, ExpressionPkgDownloadUnzipError type) {
                callback.onError(pkg,type);
            }

            @Override
            public void onCancel(ExpressionPkg pkg) {
                callback.onCancel(pkg);
            }

            @Override
            public void onPaused(ExpressionPkg pkg) {
                callback.onPaused(pkg);
            }
        });
    }

    /**
     * 获取某一组的表情列表
     *
     * @param callback
     */
    @Override
    public void getUserExpressions(Account account, @NonNull Long expressionPkgTaobaoId, @NonNull final LoadUserExpressionsCallback callback) {
        // Unlike the two methods above, the caller's callback goes to the local source as is, with
        // no wrapper in between.
        mExpressionPkgsLocalDataSource.getUserExpressions(account, expressionPkgTaobaoId, callback);
    }

    /**
     * 保存用户下载成功的表情包
     *
     * @param expressionPkgs
     * @param callback
     */
    @Override
    public void saveUserExpressionPkgs(Account account, List<ExpressionPkg> expressionPkgs, @NonNull final SaveUserExpressionPkgsCallback callback) {
        // Plain pass-through to the local source with the same arguments, as are all the custom
        // expression, package and expression operations that follow; the remote source plays no
        // part in them.
        mExpressionPkgsLocalDataSource.saveUserExpressionPkgs(account,expressionPkgs,callback);
    }

    @Override
    public void saveCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback) {
        mExpressionPkgsLocalDataSource.saveCustomExpression(account,ixExpression,callback);
    }

    @Override
    public void updateCustomExpressions(Account account, @NonNull List<IXExpression> ixExpressions, @NonNull SaveCustomExpressionCallback callback) {
        mExpressionPkgsLocalDataSource.updateCustomExpressions(account,ixExpressions,callback);
    }

    @Override
    public void getCustomExpressionList(Account account, long expressionPkgId, int offset, long expressionType, @NonNull LoadCustomExpressionCallback callback) {
        mExpressionPkgsLocalDataSource.getCustomExpressionList(account,expressionPkgId,offset,expressionType,callback);
    }

    @Override
    public void getAllCustomExpressionMap(Account account, long expressionPkgId, int offset, @NonNull LoadAllCustomExpressionCallback callback) {
        mExpressionPkgsLocalDataSource.getAllCustomExpressionMap(account,expressionPkgId,offset,callback);
    }

    @Override
    public void deleteCustomExpression(Account account, @NonNull List<IXExpression> ixExpression, @NonNull SaveCustomExpressionCallback callback) {
        mExpressionPkgsLocalDataSource.deleteCustomExpression(account,ixExpression,callback);
    }

    @Override
    public void deleteAndInsertAllExpression(Account account, @NonNull long expressionPkgId, @NonNull List<IXExpression> ixExpression, @NonNull delAndInsertAllCustomExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.deleteAndInsertAllExpression(account,expressionPkgId,ixExpression,callback);
    }

    @Override
    public void saveCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull SaveCustomExpressionPkgsCallback callback) {
        mExpressionPkgsLocalDataSource.saveCustomExpressionPkg(account,pkg,callback);
    }

    @Override
    public void delateCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull delCustomExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.delateCustomExpressionPkg(account,customTypeId,callback);
    }

    @Override
    public void getCustomExpressionPkg(Account account, @NonNull long customTypeId, @NonNull getCustomExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.getCustomExpressionPkg(account,customTypeId,callback);
    }

    @Override
    public void updateCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg pkg, @NonNull getCustomExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.updateCustomExpressionPkg(account,pkg,callback);
    }

    @Override
    public void getAllExpressionPkgs(Account account, @NonNull GetAllExpressionPkgsCallback callback) {
        mExpressionPkgsLocalDataSource.getAllExpressionPkgs(account,callback);
    }

    @Override
    public void getExpressionPkg(Account account, @NonNull long expressionPkgId, @NonNull GetExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.getExpressionPkg(account,expressionPkgId,callback);
    }

    /**
     * The same local insert that onComplete uses after a download, here with the caller's own
     * callback.
     */
    @Override
    public void insertExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull InsertExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.insertExpressionPkgs(account,expressionPkgs,callback);
    }

    @Override
    public void updateExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull UpdateExpressionPkgCallback callback) {
        mExpressionPkgsLocalDataSource.updateExpressionPkgs(account,expressionPkgs,callback);
    }

    @Override
    public void deleteExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull DeleteExpressionPkgsCallback callback) {
        mExpressionPkgsLocalDataSource.deleteExpressionPkgs(account,expressionPkgs,callback);
    }

    @Override
    public void getExpressions(Account account, @NonNull long expressionPkgId, long offset,int type,@NonNull GetExpressionsCallback callback) {
        mExpressionPkgsLocalDataSource.getExpressions(account,expressionPkgId,offset,type,callback);
    }

    @Override
    public void updateExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull UpdateExpressionsCallback callback) {
        mExpressionPkgsLocalDataSource.updateExpressions(account,ixExpression,callback);
    }

    @Override
    public void insertExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull InsertExpressionsCallback callback) {
        mExpressionPkgsLocalDataSource.insertExpressions(account,ixExpression,callback);
    }

    @Override
    public void deleteExpressions(Account account, @NonNull List<IXExpression> ixExpression, @NonNull DeleteExpressionsCallback callback) {
        mExpressionPkgsLocalDataSource.deleteExpressions(account,ixExpression,callback);
    }

    /**
     * Asks the remote source for the package list of the given type. On success the response goes
     * through refreshCache and then refreshLocalDataSource before the caller's
     * onExpressionPkgsLoaded; on failure the remote response is passed on untouched.
     */
    private void getExpressionsFromRemoteDataSource(Account account,String type, @NonNull final LoadExpressionPkgsCallback callback) {
        mExpressionPkgsRemoteDataSource.getExpressionPkgs(account,type, new LoadExpressionPkgsCallback() {
            @Override
            public void onExpressionPkgsLoaded(ResponseLoadExpressionPkgs response) {
                refreshCache(response);
                refreshLocalDataSource(response);
                callback.onExpressionPkgsLoaded(response);
            }

            @Override
            public void onDataNotAvailable(ResponseLoadExpressionPkgs response) {
                callback.onDataNotAvailable(response);
            }
        });
    }

    private void refreshLocalDataSource(ResponseLoadExpressionPkgs response) {
    }

    private void refreshCache(ResponseLoadExpressionPkgs response) {
    }

    @Nullable
    private ResponseLoadExpressionPkgs getExpressionWithId(@NonNull String expressionId) {
        ActivityUtils.checkNotNull(expressionId);
        return null;
    }
}
