/*
 * Two-way pull handler: pull-down re-notifies the adapter and ends the refresh indicator at once,
 * while pull-up asks the activity for the next page of history messages.
 */
package unnamed;

import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;

/**
 * 物流插件：下拉刷新已有消息，上拉读下一页历史消息
 */
public class PullBothRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

    private final PluginSecondPageActivity mActivity;

    public PullBothRefreshListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onPullDownToRefresh() {
        mActivity.myAdapter.notifyDataSetChangedWithAsyncLoad();
        mActivity.mPullRefreshListView.onRefreshComplete(false, true);
    }

    @Override
    public void onPullUpToRefresh() {
        mActivity.getPluginNotifyMsg();
    }
}
