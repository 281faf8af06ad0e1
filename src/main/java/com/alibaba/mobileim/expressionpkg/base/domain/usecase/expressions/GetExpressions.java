/*
 * Reads one page of a package's expressions as a use case. executeUseCase sends the account,
 * package id, offset and count to the repository and maps its answer onto the use-case callback. A
 * failure brings no repository response, so the error ResponseValue holds null and
 * getGetExpressions returns null in that case.
 */
package com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressions;

import android.support.annotation.NonNull;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.expressions.ResponseGetExpressions;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.ExpressionPkgsRepository;
import com.alibaba.mobileim.expressionpkg.datasource.expressionpkgs.IExpressionPkgsDataSource;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.lib.presenter.account.Account;

/**
 * 按修改时间分页读取表情包中的表情
 */
public class GetExpressions extends UseCase<GetExpressions.RequestValues, GetExpressions.ResponseValue> {

    private final ExpressionPkgsRepository mExpressionPkgsRepository;

    public GetExpressions(@NonNull ExpressionPkgsRepository expressionPkgsRepository) {
        mExpressionPkgsRepository = ActivityUtils.checkNotNull(expressionPkgsRepository, "expressionPkgsRepository cannot be null!");
    }

    @Override
    protected void executeUseCase(final RequestValues r) {
        // The repository takes offset before count, while the RequestValues constructor takes
        // count before offset. For example, new RequestValues(a, 7, 20, 100) asks for 20 items
        // starting at offset 100.
        mExpressionPkgsRepository.getExpressions(r.getAccount(), r.getExpressionPkgId(), r.getOffset(), r.getCount(), new IExpressionPkgsDataSource.GetExpressionsCallback() {
            @Override
            public void onExpressionsGet(ResponseGetExpressions response) {
                getUseCaseCallback().onSuccess(new ResponseValue(response));
            }

            @Override
            public void onFail() {
                // onFail carries no payload, so callers must expect a null response on the error
                // path.
                getUseCaseCallback().onError(new ResponseValue(null));
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {
        private final ResponseGetExpressions mResponse;

        public ResponseValue(ResponseGetExpressions response) {
            mResponse = response;
        }

        public ResponseGetExpressions getGetExpressions() {
            return mResponse;
        }
    }

    public static final class RequestValues implements UseCase.RequestValues {
        private final Account account;
        private final long expressionPkgId;
        private final int count;
        private final long offset;

        /**
         * Parameters come as count, then offset. With small int literals a swapped call still
         * compiles, because an int widens to long.
         */
        public RequestValues(Account account, long expressionPkgId, int count, long offset) {
            this.account = account;
            this.expressionPkgId = expressionPkgId;
            this.count = count;
            this.offset = offset;
        }

        public Account getAccount() {
            return account;
        }

        public long getExpressionPkgId() {
            return expressionPkgId;
        }

        public int getCount() {
            return count;
        }

        public long getOffset() {
            return offset;
        }
    }
}
