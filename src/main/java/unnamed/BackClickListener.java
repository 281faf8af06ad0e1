/*
 * Click listener that finishes the activity it was built with.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回：关闭界面
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity mActivity;

    public BackClickListener(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.finish();
    }
}
