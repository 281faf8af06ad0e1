/*
 * Downloads and unzips a store expression package through the repository and turns its six status
 * callbacks into the six use case callbacks. toResponseValue converts each status into a fresh
 * response holding the package, a progress number and the package's expression list, so every
 * listener sees the whole package at each step. Progress is fixed at 0 for waiting, 100 for
 * completion and -1 for error, cancel and pause; only the running state forwards the repository's
 * own number.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondownload;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseDownloadUnzipExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.status.ExpressionPkgDownloadUnzipError;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 下载并解压商店表情包, 每个状态都带着表情包和当前进度回调
 */
public class DownloadUnzipExpressionPkg extends UseCase<DownloadUnzipExpressionPkg.RequestValues, DownloadUnzipExpressionPkg.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public DownloadUnzipExpressionPkg(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        mExpressionPkgsRepository.downloadUnzipExpressionPkg(requestValues.getAccount(), requestValues.getExpressionPkg(), new IExpressionPkgsDataSource.DownloadUnzipExpressionPkgCallback() {
            @Override
            public void onWaiting(ExpressionPkg pkg) {
                getUseCaseCallback().onWaiting(toResponseValue(pkg, 0));
            }

            @Override
            public void onDownloadUnziping(ExpressionPkg pkg, int progress) {
                // The repository's progress passes through untouched, so 42 arrives as 42; nothing
                // here clamps it to 0..100.
                getUseCaseCallback().onProgress(toResponseValue(pkg, progress));
            }

            @Override
            public void onComplete(ExpressionPkg pkg) {
                getUseCaseCallback().onSuccess(toResponseValue(pkg, 100));
            }

            @Override
            public void onError(ExpressionPkg pkg, ExpressionPkgDownloadUnzipError type) {
                // The ExpressionPkgDownloadUnzipError type is dropped; error listeners see only
                // the package and -1, so this response cannot tell error kinds apart.
                getUseCaseCallback().onError(toResponseValue(pkg, -1));
            }

            @Override
            public void onCancel(ExpressionPkg pkg) {
                // Cancel and pause share -1 with error, so listeners must tell them apart by which
                // callback fired, not by progress.
                getUseCaseCallback().onCancel(toResponseValue(pkg, -1));
            }

            @Override
            public void onPaused(ExpressionPkg pkg) {
                getUseCaseCallback().onPaused(toResponseValue(pkg, -1));
            }
        });
    }

    /**
     * Builds a new response for each event, so no two states share one mutable response object;
     * for a null package the list is null as well.
     */
    private static ResponseValue toResponseValue(ExpressionPkg pkg, int progress) {
        ResponseDownloadUnzipExpressionPkg response = new ResponseDownloadUnzipExpressionPkg();
        response.setExpressionPkg(pkg);
        response.setProgress(progress);
        response.setList(pkg != null ? pkg.getExpressionList() : null);
        return new ResponseValue(response);
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseDownloadUnzipExpressionPkg mResponse;

        public ResponseValue(@NonNull ResponseDownloadUnzipExpressionPkg response) {
            // Always non-null when built by toResponseValue, which creates the response itself.
            mResponse = ActivityUtils.checkNotNull(response, "response cannot be null!");
        }

        public ResponseDownloadUnzipExpressionPkg getDownloadUnzipExpressionPkgResponse() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final ExpressionPkg expressionPkg;

        public RequestValues(Account account, @NonNull ExpressionPkg expressionPkg) {
            this.account = account;
            this.expressionPkg = ActivityUtils.checkNotNull(expressionPkg, "expressionPkg cannot be null!");
        }

        public Account getAccount() {
            return account;
        }

        public ExpressionPkg getExpressionPkg() {
            return expressionPkg;
        }
    }
}
