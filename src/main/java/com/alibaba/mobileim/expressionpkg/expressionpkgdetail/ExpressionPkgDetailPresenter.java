/*
 * Fetches a shop package's detail through the GetExpressionPkgDetail use case and drives the view
 * with the result. The network is checked before any request is made. A successful reply that is
 * complete is passed to the banner, the adapter and the list, and anything else shows the loading
 * error. The presenter registers itself with the view while it is being constructed.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressiondetail.GetExpressionPkgDetail;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionPkgManager;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

/**
 * Loads a shop package's detail and hands it to the view's adapter; a reply without expressions
 * shows the error hint.
 */
public class ExpressionPkgDetailPresenter implements ExpressionPkgDetailContract.Presenter {

    private final UseCaseHandler mUseCaseHandler;
    private final ExpressionPkgDetailContract.View mView;
    private final GetExpressionPkgDetail mGetExpressionPkgDetail;

    /**
     * Each dependency is checked for null before setPresenter is called, so the view never holds a
     * presenter whose fields are not yet set.
     */
    public ExpressionPkgDetailPresenter(UseCaseHandler useCaseHandler, ExpressionPkgDetailContract.View view,
                                        GetExpressionPkgDetail getExpressionPkgDetail, UserContext userContext) {
        mUseCaseHandler = ActivityUtils.checkNotNull(useCaseHandler, "usecaseHandler cannot be null");
        mView = ActivityUtils.checkNotNull(view, "mView cannot be null!");
        mGetExpressionPkgDetail = ActivityUtils.checkNotNull(getExpressionPkgDetail, "mGetExpressionPkgDetail cannot be null!");
        mView.setPresenter(this);
    }

    @Override
    public void start() { }

    @Override
    public void getExpressionPkgDetail(Account account, long expressionPkgId) {
        // When there is no network, the method returns without calling the use case, so no success
        // or error callback runs for this request.
        if (!SysUtil.checkNetAvailable()) {
            mView.showNoNetWork();
            return;
        }
        GetExpressionPkgDetail.RequestValues requestValues = new GetExpressionPkgDetail.RequestValues(account,
                String.valueOf(expressionPkgId));
        // The use case callbacks below update mView; only onSuccess and onError do anything, while
        // waiting, progress, cancel and pause are ignored.
        mUseCaseHandler.execute(mGetExpressionPkgDetail, requestValues, 1, new UseCase.UseCaseCallback<GetExpressionPkgDetail.ResponseValue>() {
            @Override
            public void onSuccess(GetExpressionPkgDetail.ResponseValue response) {
                ResponseGetExpressionPkgDetail detail = response.getExpressionPkgDetail();
                // A reply counts as an error when any of these holds: there is no detail, suc is
                // false, the package is missing, or the expression list is null or empty. For
                // example, suc true with an empty list still shows the error hint.
                if (detail == null || !detail.suc || detail.expressionPkg == null
                        || detail.list == null || detail.list.isEmpty()) {
                    mView.showLoadingExpressionPkgDetailError();
                    return;
                }
                // The banner is refreshed and the adapter filled before the detail is shown and
                // the list made visible, so the list appears with its data already loaded.
                mView.refreshBanner(detail.expressionPkg);
                ((ExpressionPkgDetailAdapter) mView.getAdapter()).setData(detail.expressionPkg, (List) detail.list);
                mView.showExpressionPkgDetail(detail);
                mView.hideHintRelaView();
                mView.showRecycleView();
                // The progress bar is dismissed only on this success path.
                mView.dismissProgressBar();
            }

            @Override
            public void onError(GetExpressionPkgDetail.ResponseValue response) {
                // A failed use case shows the same loading error as an incomplete reply.
                mView.showLoadingExpressionPkgDetailError();
            }

            @Override
            public void onWaiting(GetExpressionPkgDetail.ResponseValue response) { }

            @Override
            public void onProgress(GetExpressionPkgDetail.ResponseValue response) { }

            @Override
            public void onCancel(GetExpressionPkgDetail.ResponseValue response) { }

            @Override
            public void onPaused(GetExpressionPkgDetail.ResponseValue response) { }
        });
    }

    /**
     * Returns the resource id given by the customizer that ExpressionPkgManager holds, rather than
     * a fixed drawable.
     */
    @Override
    public int getEmptyImageResId() {
        return ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getStoreActivityEmptyImageResId();
    }
}
