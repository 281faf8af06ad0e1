/*
 * Runnable that shows the plugin page's blocking progress dialog, creating it on first use and
 * storing it on the activity so later runs reuse it.
 */
package unnamed;

import android.app.ProgressDialog;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 显示插件操作的进度框
 */
public class LaunchProgressTask implements Runnable {

    private final PluginSecondPageActivity mActivity;

    public LaunchProgressTask(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        // A finishing activity cannot show a dialog, so the task stops.
        if (mActivity.isFinishing()) {
            return;
        }
        if (mActivity.progressDialog == null) {
            mActivity.progressDialog = new ProgressDialog(mActivity);
            mActivity.progressDialog.setMessage("请稍候...");
            // Not cancelable, so the back key cannot close it.
            mActivity.progressDialog.setCancelable(false);
        }
        mActivity.progressDialog.show();
    }
}
