/*
 * Dismisses the plugin page's progress dialog when run, doing nothing if there is no dialog or it
 * is not showing.
 */
package unnamed;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 关闭插件操作的进度框
 */
public class CancelProgressTask implements Runnable {

    private final PluginSecondPageActivity mActivity;

    public CancelProgressTask(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.progressDialog != null && mActivity.progressDialog.isShowing()) {
            mActivity.progressDialog.dismiss();
        }
    }
}
