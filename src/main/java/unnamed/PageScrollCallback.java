/*
 * Guide pager callback that enters the main page when the last page is reached; the activity's flg
 * field is set to 1 before entering, so repeated callbacks never enter twice.
 */
package unnamed;

import com.alibaba.mobileim.GuideActivity;
import com.alibaba.mobileim.fundamental.widget.PageControlView;

/**
 * 引导页翻页回调：翻到最后一页时进入主页，只进入一次
 */
public class PageScrollCallback implements PageControlView.scrollSreenCallback {

    private final GuideActivity mActivity;
    private final int mLastPage;

    public PageScrollCallback(GuideActivity activity, int lastPage) {
        mActivity = activity;
        mLastPage = lastPage;
    }

    @Override
    public void callback(int currentIndex) {
        if (currentIndex == mLastPage && mActivity.flg == 0) {
            mActivity.flg = 1;
            mActivity.enterMainPage();
        }
    }
}
