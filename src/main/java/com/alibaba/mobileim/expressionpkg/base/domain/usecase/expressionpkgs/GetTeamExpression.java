/*
 * Defines the request and response shapes for loading team expressions through the expression
 * package repository. The request carries an account, a start time and a maximum count, and the
 * response wraps a ResponseLoadTeamExpression after a checkNotNull check. The repository is
 * checked and held in the same way as in the other expression package use cases.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadTeamExpression;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

public class GetTeamExpression extends UseCase<GetTeamExpression.RequestValues, GetTeamExpression.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetTeamExpression(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "mExpressionPkgsRepository cannot be null!");
    }
    @Override
    protected void executeUseCase(RequestValues requestValues) {
    }
    public static final class ResponseValue implements UseCase.ResponseValue {

        /**
         * Holds the team expression result, which is exposed unchanged through
         * getLoadTeamExpression.
         */
        private ResponseLoadTeamExpression mLoadCustomExpression;

        public ResponseValue(@NonNull ResponseLoadTeamExpression expressionPkgs) {
            mLoadCustomExpression = ActivityUtils.checkNotNull(expressionPkgs, "expressionPkgs cannot be null!");
        }

        public ResponseLoadTeamExpression getLoadTeamExpression() {
            return mLoadCustomExpression;
        }
    }

    /**
     * Stores its values exactly as given, with no range checks on start time or count, and every
     * field can be replaced through its setter.
     */
    public static final class RequestValues implements UseCase.RequestValues {
        private Account account;

        /**
         * Start time of the requested window, kept as a long.
         */
        private long mStartTime;

        /**
         * Upper bound on how many items are requested. A value of zero or less passes through
         * unchanged.
         */
        private int mMaxCount;

        public void setMaxCount(int maxCount) {
            mMaxCount = maxCount;
        }

        public int getMaxCount() {
            return mMaxCount;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        public long getStartTime() {
            return mStartTime;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public RequestValues(Account account, long startTime, int maxCount) {
            this.account = account;
            mStartTime = startTime;
            mMaxCount = maxCount;
        }
    }
}
