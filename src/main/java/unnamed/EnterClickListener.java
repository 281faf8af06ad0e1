/*
 * Guide-screen button handler that enters the main page only once, using the activity's flg field
 * as a one-shot guard.
 */
package unnamed;

import android.view.View;

import com.alibaba.mobileim.GuideActivity;

/**
 * 引导页"立即体验"按钮：进入主页
 */
public class EnterClickListener implements View.OnClickListener {

    private final GuideActivity mActivity;

    public EnterClickListener(GuideActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        // flg changes from 0 to 1 before entering, so further taps do nothing.
        if (mActivity.flg == 0) {
            mActivity.flg = 1;
            mActivity.enterMainPage();
        }
    }
}
