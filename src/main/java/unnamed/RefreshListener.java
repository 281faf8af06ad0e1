/*
 * Links the pull-to-refresh gesture on the system message list to a reload. Each refresh asks the
 * held activity's presenter to load its data again.
 */
package unnamed;

import com.alibaba.mobileim.SystemMsgHelperActivity;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;

/**
 * 系统消息下拉刷新
 */
public class RefreshListener implements PullToRefreshBase.OnRefreshListener {

    private final SystemMsgHelperActivity mActivity;

    public RefreshListener(SystemMsgHelperActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onRefresh() {
        mActivity.presenter.loadData();
    }
}
