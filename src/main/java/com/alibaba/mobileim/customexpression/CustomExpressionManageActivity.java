package com.alibaba.mobileim.customexpression;

import android.os.Bundle;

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
}
