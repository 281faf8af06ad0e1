/*
 * Drives the store screen: loadExpressionPkgs checks the network, runs the GetExpressionPkgs use
 * case with the account and a paging time cursor, and hands each successful page to the view. A
 * loading flag drops calls made while a request is in flight, and the cursor and hasMore flag
 * carry paging state from one response to the next. Taps on the title button and on rows are
 * throttled and open the manager or detail activity; onStop asks RoamCenter to sync.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCase;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.expressionpkg.base.domain.usecase.expressionpkgs.GetExpressionPkgs;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionPkgManager;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.RoamCenter;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class ExpressionPkgsStorePresenter implements ExpressionPkgsContract.Presenter{

    private final GetExpressionPkgs mGetExpressionPkgs;

    private final UseCaseHandler mUseCaseHandler;
    private final ExpressionPkgsContract.View mView;
    /**
     * Paging cursor: null for the first request, then replaced by the gmtTime of each successful
     * response for this account and sent with the next request.
     */
    private String currentGmtTime;
    private Account account;
    /**
     * Starts true and is only ever set false, once a response reports no more pages.
     */
    private boolean hasMore = true;
    /**
     * Set when a request starts and cleared on no network, success or error; onCancel and onPaused
     * leave it unchanged.
     */
    private boolean loading = false;
    private final UserContext mUserContext;

    private static final int REQ_CODE = 1000;

    /**
     * The three checked arguments throw when null; userContext is not checked but is dereferenced
     * at once to read the account. setPresenter hands this presenter to the view before
     * construction finishes.
     */
    public ExpressionPkgsStorePresenter(
            UseCaseHandler useCaseHandler, ExpressionPkgsContract.View view,
            GetExpressionPkgs getExpressionPackages, UserContext userContext) {
        mUseCaseHandler = ActivityUtils.checkNotNull(useCaseHandler, "usecaseHandler cannot be null");
        mView = ActivityUtils.checkNotNull(view, "mView cannot be null!");
        mGetExpressionPkgs = ActivityUtils.checkNotNull(getExpressionPackages, "mGetExpressionPkgs cannot be null!");
        mView.setPresenter(this);
        mUserContext = userContext;
        account = mUserContext.getIMCore().getWxAccount();
    }

    @Override
    public void start() { }

    @Override
    public void result(int requestCode, int resultCode) {

    }

    @Override
    public void loadExpressionPkgs(boolean forceUpdate) {
        // A second call while the first request is pending does nothing, so a scroll that asks for
        // more several times sends one request.
        if (!loading) {
            loading = true;

            if (!SysUtil.checkNetAvailable()) {
                mView.showNoNetWork();
                loading = false;
                return;
            }

            GetExpressionPkgs.RequestValues requestValue = new GetExpressionPkgs.RequestValues(true);
            requestValue.setAccount(account);
            requestValue.setGmtTime(currentGmtTime);
            mUseCaseHandler.execute(mGetExpressionPkgs, requestValue, 1, new UseCase.UseCaseCallback<GetExpressionPkgs.ResponseValue>() {
                @Override
                public void onWaiting(GetExpressionPkgs.ResponseValue responseValue) { }

                @Override
                public void onProgress(GetExpressionPkgs.ResponseValue responseValue) { }

                @Override
                public void onSuccess(GetExpressionPkgs.ResponseValue response) {
                    loading = false;

                    ResponseLoadExpressionPkgs eventLoadExpressionPkgs = response.getEventLoadExpressionPkgs();
                    // A response for another account is discarded without touching the cursor or
                    // the view, though loading is still cleared above.
                    if (account.getLid().equals(eventLoadExpressionPkgs.userId)) {
                        currentGmtTime = eventLoadExpressionPkgs.gmtTime;
                        if (!eventLoadExpressionPkgs.hasMore) {
                            hasMore = false;
                        }
                        mView.showExpressionPkgs(eventLoadExpressionPkgs);
                    }
                }

                @Override
                public void onError(GetExpressionPkgs.ResponseValue response) {
                    loading = false;
                    mView.showLoadingExpressionPkgsError();
                }

                @Override
                public void onCancel(GetExpressionPkgs.ResponseValue responseValue) { }

                @Override
                public void onPaused(GetExpressionPkgs.ResponseValue responseValue) {

                }
            });
        }
    }

    @Override
    public int getEmptyImageResId() {
        return ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getStoreActivityEmptyImageResId();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void openExpressionDetails(Expression requestedExpression) {

    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void handlerTitleButtonClick() {
        // Both this and onItemClick throttle on the same title_button id, so a title tap and a row
        // tap share one throttle window.
        if (!IMClickManager.getInstance().isClickable700ms(R.id.title_button)) return;
        UTWrapper.controlClick(ActivityUtils.currentPage, "Expression_ExpressionShop_Manage");
        ActivityUtils.startExpressionPkgsManagerActivity(mView.getFragment().getContext(), mUserContext);
    }

    @Override
    public void onItemClick(long pkgId) {
        if (!IMClickManager.getInstance().isClickable700ms(R.id.title_button)) return;
        // REQ_CODE is passed with the launch, but result() does nothing with returned codes.
        ActivityUtils.startExpressionPkgDetailActivityForResult(mView.getFragment().getActivity(), REQ_CODE,
                getAccount().getLid(), pkgId, mUserContext);
    }

    @Override
    public void onStop() {
        RoamCenter.getInstance().syncRoamDir(account, 0, true, true, null);
    }
}
