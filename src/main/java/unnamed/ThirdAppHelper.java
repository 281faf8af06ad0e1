/*
 * Tells whether an activity was opened by another app, using its intent action.
 */
package unnamed;

import android.app.Activity;

import com.alibaba.mobileim.BaseActivity;

/**
 * 由第三方应用拉起的登录
 */
public class ThirdAppHelper {

    public static boolean isFromThirdApp(Activity activity) {
        // The constant is compared first, so a null action gives false.
        return BaseActivity.ACTION_THIRD_APP.equals(activity.getIntent().getAction());
    }
}
