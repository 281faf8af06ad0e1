/*
 * Screen for managing expression packages; it only hosts `ExpressionPkgsManagerFragment` in
 * `contentFrame`. `onCreate` first looks the fragment up by container id and adds a new instance
 * only when none is found.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgmanage;

import android.os.Bundle;

import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.expression.R;

/**
 * 表情管理界面
 */

@SuppressWarnings("deprecation")
public class ExpressionPkgsManagerActivity extends IMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliwx_expression_manager_activity);
        ExpressionPkgsManagerFragment appListFragment = (ExpressionPkgsManagerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame);
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into `contentFrame`, so adding another one would stack a duplicate.
        if (appListFragment == null) {
            // Create the fragment
            appListFragment = ExpressionPkgsManagerFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), appListFragment, R.id.contentFrame);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
