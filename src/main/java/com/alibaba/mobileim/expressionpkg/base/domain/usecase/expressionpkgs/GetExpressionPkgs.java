/*
 * Loads one page of store expression packages for an account by calling
 * ExpressionPkgsRepository.getExpressionPkgs with the account and gmtTime held in RequestValues.
 * The LoadExpressionPkgsCallback relays the outcome: onExpressionPkgsLoaded goes to onSuccess and
 * onDataNotAvailable goes to onError, each wrapping the ResponseLoadExpressionPkgs it was given.
 * Unlike the constructor-filled requests beside it, this request receives its account and gmtTime
 * through setters after construction.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 分页读取商店中的表情包, gmtTime 为上一页返回的起点, 第一页为 null. 列表总是从远程读取, forceUpdate 仅作记录
 */
public class GetExpressionPkgs extends UseCase<GetExpressionPkgs.RequestValues, GetExpressionPkgs.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetExpressionPkgs(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // The account and gmtTime are read at this point of execution, so the setters must run
        // before the use case executes, or the repository gets their current values, which may
        // still be null.
        mExpressionPkgsRepository.getExpressionPkgs(requestValues.getAccount(), requestValues.getGmtTime(), new IExpressionPkgsDataSource.LoadExpressionPkgsCallback() {
            @Override
            public void onExpressionPkgsLoaded(ResponseLoadExpressionPkgs pkgs) {
                getUseCaseCallback().onSuccess(new ResponseValue(pkgs));
            }

            @Override
            public void onDataNotAvailable(ResponseLoadExpressionPkgs pkgs) {
                // The error ResponseValue wraps whatever response the data source passed, instead
                // of forcing it to null as the custom-expression loaders do, so
                // getEventLoadExpressionPkgs() can be read on the error path too.
                getUseCaseCallback().onError(new ResponseValue(pkgs));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseLoadExpressionPkgs mEventLoadExpressionPkgs;

        public ResponseValue(ResponseLoadExpressionPkgs eventLoadExpressionPkgs) {
            mEventLoadExpressionPkgs = eventLoadExpressionPkgs;
        }

        public ResponseLoadExpressionPkgs getEventLoadExpressionPkgs() {
            return mEventLoadExpressionPkgs;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final boolean mForceUpdate;
        /**
         * This field is not final and stays null until setAccount is called; gmtTime behaves the
         * same way with setGmtTime.
         */
        private Account account;
        private String gmtTime;

        /**
         * Only the force flag is set here; the account and gmtTime must be supplied through their
         * setters.
         */
        public RequestValues(boolean forceUpdate) {
            mForceUpdate = forceUpdate;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public String getGmtTime() {
            return gmtTime;
        }

        public void setGmtTime(String gmtTime) {
            this.gmtTime = gmtTime;
        }
    }
}
