/*
 * Hosts the fans screen. On create it reuses the FansFragment restored into the container or adds
 * a new one carrying the intent extras. It then builds the Dagger component from the repository
 * component for the current account and a module built from the fragment, and asks it for a
 * presenter; the returned presenter is not stored here.
 */
package com.alibaba.mobileim.questions.fans;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.questions.Util.ActivityUtils;
import com.alibaba.mobileim.questions.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.questions.data.source.QuestionsMediator;

public class FansActivity extends FragmentActivity{
    /**
     * Passed to ActivityUtils.getLid along with this activity when looking up the account.
     */
    private String TAG = "FansActivity";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fans);

        FansFragment fansFragment =
                (FansFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Null only when no fragment was restored into the container, so recreation does not add a
        // second fragment.
        if (fansFragment == null) {
            // Create the fragment
            fansFragment = FansFragment.newInstance();
            fansFragment.setArguments(getIntent().getExtras());
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), fansFragment, R.id.container);
        }

        // Runs on every onCreate, recreation included, so a restored fragment also gets a fresh
        // presenter.
        DaggerFansComponent.builder()
                .commonRepositoryComponent(QuestionsMediator.getCommonRepositoryComponent(ActivityUtils.getLid(FansActivity.this, TAG)))
                .fansPresenterModule(new FansPresenterModule(fansFragment, UseCaseHandler.getInstance(), FansActivity.this))
                .build()
                .getFansPresenter();
    }
}
