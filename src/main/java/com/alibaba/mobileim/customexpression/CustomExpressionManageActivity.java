package com.alibaba.mobileim.customexpression;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.expression.R;

/**
 * Hosts the custom expression manager; the fragment reads "user_context" and "packageId" from
 * this screen's intent.
 */
public class CustomExpressionManageActivity extends IMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expressionpkgdetail_container);
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),
                    CustomExpressionManageFragment.newInstance(), R.id.contentFrame);
        }
    }

    /**
     * The picker is started by this screen for its fragment, which reads the picked pictures.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
