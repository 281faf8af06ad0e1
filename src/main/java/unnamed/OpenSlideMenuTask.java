/*
 * Runnable that opens the plugin detail page's sliding menu; it touches views, so run it on the UI
 * thread.
 */
package unnamed;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 打开插件详情侧滑菜单
 */
public class OpenSlideMenuTask implements Runnable {

    private final PluginSecondPageActivity mActivity;

    public OpenSlideMenuTask(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        mActivity.mSlidingMenu.showMenu();
    }
}
