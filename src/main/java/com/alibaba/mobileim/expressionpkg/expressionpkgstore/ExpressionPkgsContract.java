/*
 * Declares the two sides of the store screen: a Presenter that loads package pages, tracks whether
 * more remain and turns clicks into navigation, and a View that renders loaded, empty, error and
 * no-network states, a loading indicator and a progress bar.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.alibaba.mobileim.questions.BasePresenter;
import com.alibaba.mobileim.questions.BaseView;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.base.domain.model.response.ResponseLoadExpressionPkgs;
import com.alibaba.mobileim.lib.presenter.account.Account;

public interface ExpressionPkgsContract {

    interface View extends BaseView<Presenter> {

        void showExpressionPkgs(ResponseLoadExpressionPkgs loadExpressionPkgs);

        void showNoExpressionPkgs();

        void showLoadingExpressionPkgsError();

        void setLoadingIndicator(boolean active);

        void showProgressBar(int resId);

        void dismissProgressBar();

        void showNoNetWork();

        RecyclerView.Adapter getAdapter();

        /**
         * The store adapter and presenter call getActivity() or getContext() on this fragment, so
         * it must be attached whenever they use it.
         */
        Fragment getFragment();
    }

    interface Presenter extends BasePresenter {

        void loadExpressionPkgs(boolean forceUpdate);

        Account getAccount();

        int getEmptyImageResId();

        boolean hasMore();

        void openExpressionDetails(@NonNull Expression requestedExpression);

        void result(int requestCode, int resultCode);

        void onItemClick(long pkgId);

        void handlerTitleButtonClick();

        void onStop();
    }
}
