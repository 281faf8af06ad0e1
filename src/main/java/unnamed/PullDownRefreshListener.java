/*
 * Single-direction pull handler: any refresh asks the plugin message page for its next page of
 * history messages.
 */
package unnamed;

import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;

/**
 * 拉动列表时读下一页历史消息
 */
public class PullDownRefreshListener implements PullToRefreshBase.OnRefreshListener {

    private final PluginSecondPageActivity mActivity;

    public PullDownRefreshListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRefresh() {
        mActivity.getPluginNotifyMsg();
    }
}
