/*
 * Provides the remote side of IExpressionPkgsDataSource through one shared instance obtained from
 * getInstance. Package-list and package-detail requests go to a new ExpressionPkgController for
 * each call, and the controller answers on the caller's callback before returning.
 * downloadUnzipExpressionPkg downloads a package's zip archive into the account's download cache
 * directory, extracts it next to the archive, and reports progress, completion or a typed error to
 * the caller's callback.
 */
package com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.remote.jdy;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.expressionpkg.base.domain.model.CustomExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetUserExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.status.ExpressionPkgDownloadUnzipError;
import com.alibaba.mobileim.expressionpkg.datasource.HttpRequestBigFileDownloader;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipFile;

public class ExpressionPkgsRemoteDataSource implements IExpressionPkgsDataSource {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ExpressionPkgsRemoteDataSource INSTANCE;


    /**
     * Private so that instances come only from getInstance.
     */
    private ExpressionPkgsRemoteDataSource() {
    }

    public static ExpressionPkgsRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ExpressionPkgsRemoteDataSource();
        }

        return INSTANCE;
    }


    @Override
    public void getUserExpressionPkgs(GetUserExpressionPkgs.RequestValues requestValues,@NonNull final LoadUserExpressionPkgsCallback callback) {

    }

    @Override
    public void saveUserExpressionPkgs(Account account, List<ExpressionPkg> expressionPkgs, @NonNull SaveUserExpressionPkgsCallback expressionPkgsCallback) {
    }

    @Override
    public void saveCustomExpression(Account account, @NonNull List<IXExpression> expressions, @NonNull SaveCustomExpressionCallback callback) {

    }

    @Override
    public void updateCustomExpressions(Account account, @NonNull List<IXExpression> expressions, @NonNull SaveCustomExpressionCallback callback) {

    }

    @Override
    public void getUserExpressions(Account account, @NonNull Long useId, @NonNull LoadUserExpressionsCallback callback) {

    }

    @Override
    public void getExpressionPkgs(Account account,String gmt_create,@NonNull LoadExpressionPkgsCallback callback) {

        // The controller keeps no state between calls, so a new one per request is enough.
        new ExpressionPkgController().loadExpressionPkgs(account,  gmt_create,  callback);

    }

    @Override
    public void getExpressionPkgDetail(Account account,@NonNull String pkgId,@NonNull GetExpressionPkgDetailCallback callback) {
        // The detail result or failure reaches callback from inside this call, through the
        // controller.
        new ExpressionPkgController().loadExpressionPkgDetail(account, pkgId,callback);
    }

    @Override
    public void downloadUnzipExpressionPkg(Account account,@NonNull final ExpressionPkg expressionPkg,@NonNull DownloadUnzipExpressionPkgCallback downloadUnzipExpressionPkgCallback) {
        // Copied into a final local so the anonymous downloader callback can use it.
        final DownloadUnzipExpressionPkgCallback callback = downloadUnzipExpressionPkgCallback;

        String downloadUrl = expressionPkg.getDownloadUrl();

        // Paths come from the shop id. For shop id 42 the archive is <cache>/42.zip and it is
        // extracted into <cache>/42, where <cache> is ExpressionUtils.getDownloadCacheDirectory
        // for the account's lid.
        final String expressionPkgId = String.valueOf(expressionPkg.getShopId());
        final String downloadCacheDirPath = ExpressionUtils.getDownloadCacheDirectory(account.getLid()) + File.separator + expressionPkgId+".zip";
        final String downloadUnzipDirPath = ExpressionUtils.getDownloadCacheDirectory(account.getLid()) + File.separator + expressionPkgId;

        // The downloader writes downloadUrl to the archive path, and the three overrides below
        // turn its events into DownloadUnzipExpressionPkgCallback calls.
        HttpRequestBigFileDownloader fileDownloader = new HttpRequestBigFileDownloader(downloadUrl,downloadCacheDirPath,null,new IWxCallback(){

            @Override
            public void onSuccess(Object... objects) {
                // Progress 99 means the download has finished and extraction is starting. 100 and
                // then onComplete follow only if extraction succeeds.
                callback.onDownloadUnziping(expressionPkg, 99);
                try {
                    // Opens the downloaded archive from the same path the downloader wrote to,
                    // then extracts it into the package directory.
                    ZipFile zipFile = new ZipFile(downloadCacheDirPath);
                    ExpressionUtils.unzip(zipFile, downloadUnzipDirPath);
                    callback.onDownloadUnziping(expressionPkg, 100);


                    callback.onComplete(expressionPkg);
                } catch (IOException e) {
                    // Failures while opening or extracting the archive map to error code 2, which
                    // keeps them apart from download failures (code 1).
                    AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "FileUnzipExpressionPkg", "-1", e.toString());
                    e.printStackTrace();
                    callback.onError(expressionPkg,new ExpressionPkgDownloadUnzipError(2));
                }

            }

            @Override
            public void onError(int i, String s) {
                // The downloader's own code and message go to the monitor, and the caller only
                // sees error code 1.
                AppMonitorWrapper.alarmCommitFailWithNetStatus("ExpressionPkgModule", "netDownloadExpressionPkg", String.valueOf(i), s);
                callback.onError(expressionPkg,new ExpressionPkgDownloadUnzipError(1));

            }

            @Override
            public void onProgress(int i) {
                // Download progress is passed on as the downloader reports it, ahead of the 99 and
                // 100 sent around the extraction.
                callback.onDownloadUnziping(expressionPkg, i);
            }
        });
        // Starts the download. All outcomes are reported only through the callback given to the
        // constructor.
        fileDownloader.execute();
    }

    @Override
    public void getCustomExpressionPkg(Account account, @NonNull long pkgId, @NonNull getCustomExpressionPkgCallback callback) {

    }

    @Override
    public void saveCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg customExpressionPkg, @NonNull SaveCustomExpressionPkgsCallback callback) {

    }

    @Override
    public void delateCustomExpressionPkg(Account account, @NonNull long pkgId, @NonNull delCustomExpressionPkgCallback callback) {

    }

    @Override
    public void updateCustomExpressionPkg(Account account, @NonNull CustomExpressionPkg customExpressionPkg, @NonNull getCustomExpressionPkgCallback callback) {

    }

    @Override
    public void getCustomExpressionList(Account account, long pkgId, int limit, long lastExpId, @NonNull LoadCustomExpressionCallback callback) {

    }

    @Override
    public void getAllExpressionPkgs(Account account, @NonNull GetAllExpressionPkgsCallback callback) {

    }

    @Override
    public void getExpressionPkg(Account account, @NonNull long pkgId, @NonNull GetExpressionPkgCallback callback) {

    }

    @Override
    public void insertExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull InsertExpressionPkgCallback callback) {

    }

    @Override
    public void updateExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull UpdateExpressionPkgCallback callback) {

    }

    @Override
    public void deleteExpressionPkgs(Account account, @NonNull List<ExpressionPkg> expressionPkgs, @NonNull DeleteExpressionPkgsCallback callback) {

    }

    @Override
    public void getExpressions(Account account, @NonNull long pkgId, long id, int limit, @NonNull GetExpressionsCallback callback) {

    }

    @Override
    public void updateExpressions(Account account, @NonNull List<IXExpression> expressions, @NonNull UpdateExpressionsCallback callback) {

    }

    @Override
    public void insertExpressions(Account account, @NonNull List<IXExpression> expressions, @NonNull InsertExpressionsCallback callback) {

    }

    @Override
    public void deleteExpressions(Account account, @NonNull List<IXExpression> expressions, @NonNull DeleteExpressionsCallback callback) {

    }

    @Override
    public void getAllCustomExpressionMap(Account account, long pkgId, int limit, @NonNull LoadAllCustomExpressionCallback callback) {

    }

    @Override
    public void deleteCustomExpression(Account account, @NonNull List<IXExpression> expressions, @NonNull SaveCustomExpressionCallback callback) {

    }

    @Override
    public void deleteAndInsertAllExpression(Account account, @NonNull long userId, @NonNull List<IXExpression> expressions, @NonNull delAndInsertAllCustomExpressionPkgCallback delterAllCustomExpressionPkgCallback) {

    }
}
