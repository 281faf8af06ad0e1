package com.alibaba.mobileim.expressionpkg.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.expression.R;

/**
 * The images, colors and custom expression screen that the expression package screens use.
 */
public class ExpressionPkgCustomizer {

    public int getStoreActivityEmptyImageResId() {
        return R.drawable.emptystate_empty_image;
    }

    public int getManageActivityEmptyImageResId() {
        return R.drawable.emptystate_empty_image;
    }

    public int getDownloadButtonBackgroundColorResId() {
        return R.color.aliwx_color_blue;
    }

    public int getCustomExpressionManageTextColorResId() {
        return R.color.aliwx_color_blue;
    }

    /**
     * Opens the expressions of package shopId for management. The screen is named by class name,
     * so the package screens do not depend on it.
     */
    public Intent getCustomExpressionManageActivityIntent(Context context, UserContext userContext, long shopId) {
        Intent intent = new Intent().setClassName(context, "com.alibaba.mobileim.customexpression.CustomExpressionManageActivity");
        intent.putExtra("user_context", userContext);
        intent.putExtra("packageId", shopId);
        return intent;
    }
}
