/*
 * Scroll listener for the plugin message list: it raises a static maximum of visible rows shared
 * by every instance of the page, and asks the adapter to load icons only once scrolling stops.
 */
package unnamed;

import android.widget.AbsListView;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 记下一屏最多显示几项，停止滚动时加载图标
 */
public class PluginScrollListener implements AbsListView.OnScrollListener {

    private final PluginSecondPageActivity mActivity;

    public PluginScrollListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mActivity.myAdapter != null) {
            mActivity.myAdapter.loadAsyncTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The value only grows: 6 and then 9 visible rows leaves 9.
        if (visibleItemCount > PluginSecondPageActivity.Max_visible_item_count) {
            PluginSecondPageActivity.Max_visible_item_count = visibleItemCount;
        }
    }
}
