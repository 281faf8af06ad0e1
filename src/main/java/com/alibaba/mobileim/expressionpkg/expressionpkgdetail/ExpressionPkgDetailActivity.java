/*
 * Hosts the expression package detail screen. It inflates a container layout, puts a single
 * ExpressionPkgDetailFragment into its content frame, and wires a presenter to that fragment
 * together with a use case that loads package details. It also reports page enter and leave events
 * through UTWrapper.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.os.Bundle;

import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class ExpressionPkgDetailActivity extends IMBaseActivity {
    private ExpressionPkgDetailPresenter mExpressionPkgDetailPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.expressionpkgdetail_container);

        // Stored in a shared static field; onResume later passes that same value to
        // UTWrapper.enterPage.
        ActivityUtils.currentPage = "Expression_Detail";

        // After recreation the fragment manager can already hold the fragment in contentFrame, so
        // it is reused instead of a second copy being added.
        ExpressionPkgDetailFragment expressionPkgDetailFragment =
                (ExpressionPkgDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (expressionPkgDetailFragment == null) {
            // Create the fragment
            expressionPkgDetailFragment = ExpressionPkgDetailFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), expressionPkgDetailFragment, R.id.contentFrame);
        }


        // Built after the fragment exists because the fragment is passed in as the view. The
        // fragment reads its presenter in onCreateView, so the presenter must reach it through
        // setPresenter before then.
        mExpressionPkgDetailPresenter = new ExpressionPkgDetailPresenter(
                Injection.provideUseCaseHandler(),
                expressionPkgDetailFragment,
                Injection.provideGetExpressionPkgDetail(this.getApplicationContext()), mUserContext);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.enterPage(this, ActivityUtils.currentPage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with enterPage in onResume; leaving is reported only when the activity is
        // destroyed.
        UTWrapper.leavePage(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
