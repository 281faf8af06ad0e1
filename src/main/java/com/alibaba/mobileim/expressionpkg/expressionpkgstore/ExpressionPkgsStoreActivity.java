/*
 * Hosts the expression shop. It reuses or adds the store fragment, creates the store presenter
 * with injected dependencies for that fragment, and forwards activity results to the presenter.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgstore;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.expression.R;

/**
 * 表情商店: the shop's packages page by page, each with its download button.
 */
public class ExpressionPkgsStoreActivity extends IMBaseActivity {
    private ExpressionPkgsStorePresenter mExpressionPkgsStorePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expressionpkgdetail_container);
        // Records this screen as "Expression_Store" in the shared ActivityUtils.currentPage field.
        ActivityUtils.currentPage = "Expression_Store";

        // After a configuration change or restore, the fragment manager already holds the
        // fragment, so it is reused instead of adding a second one to contentFrame.
        ExpressionPkgStoreFragment expressionPkgStoreFragment =
                (ExpressionPkgStoreFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (expressionPkgStoreFragment == null) {
            expressionPkgStoreFragment = ExpressionPkgStoreFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), expressionPkgStoreFragment, R.id.contentFrame);
        }
        // A new presenter is built on every onCreate, including when a restored fragment is
        // reused.
        mExpressionPkgsStorePresenter = new ExpressionPkgsStorePresenter(
                Injection.provideUseCaseHandler(),
                expressionPkgStoreFragment,
                Injection.provideGetExpressionPkgs(getApplicationContext()), mUserContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android calls onActivityResult only after onCreate, so the presenter has already been
        // assigned when this line runs.
        mExpressionPkgsStorePresenter.result(requestCode, resultCode);
    }
}
