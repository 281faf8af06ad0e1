/*
 * Runnable that refreshes the plugin page's list adapter, and does nothing while the activity has
 * no adapter.
 */
package unnamed;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 回到插件消息页时重新定位列表
 */
public class ResumeRefreshTask implements Runnable {

    private final PluginSecondPageActivity mActivity;

    public ResumeRefreshTask(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        if (mActivity.myAdapter != null) {
            mActivity.myAdapter.refresh();
        }
    }
}
