/*
 * Defines the contract between the shop-package detail screen and its presenter. The presenter
 * asks the view to show the banner, the detail, the progress bar, the hint and the list, or an
 * error or no-network state. The view supplies its adapter and its hosting Fragment. The presenter
 * exposes the detail load and the image resource shown when there is nothing to display.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.mobileim.expressionpkg.base.domain.model.ExpressionPkg;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseGetExpressionPkgDetail;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;

/**
 * The detail screen of a shop package: its banner, texts, download button and previews.
 */
public interface ExpressionPkgDetailContract {

    interface View extends BaseView<Presenter> {

        void refreshBanner(ExpressionPkg expressionPkg);

        void showExpressionPkgDetail(ResponseGetExpressionPkgDetail pkgDetail);

        void showLoadingExpressionPkgDetailError();

        void showNoExpressionPkgDetail();

        /**
         * ExpressionPkgDetailPresenter casts this adapter to ExpressionPkgDetailAdapter, so an
         * implementation must return that type or the cast throws.
         */
        RecyclerView.Adapter getAdapter();

        void dismissProgressBar();

        void showProgressBar(int respond);

        void showRecycleView();

        void hideHintRelaView();

        void showHintRelaView();

        void hideRecycleView();

        void showNoNetWork();

        void setLoadingIndicator(boolean active);

        Fragment getFragment();
    }

    interface Presenter extends BasePresenter {

        /**
         * The implementation below checks the network first and converts the id to a String for
         * the use case.
         */
        void getExpressionPkgDetail(Account account, long expressionPkgId);

        int getEmptyImageResId();
    }
}
