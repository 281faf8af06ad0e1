/*
 * Passes the login layout's keyboard-hidden event to the login activity, which then shows its logo
 * again.
 */
package unnamed;

import com.alibaba.mobileim.LoginActivity;
import com.alibaba.mobileim.fundamental.widget.LoginRelativeLayout;

/**
 * 键盘收起时把logo放回来
 */
public class KeyBoardHideListener implements LoginRelativeLayout.KeyboardHideListener {

    private final LoginActivity mActivity;

    public KeyBoardHideListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onKeyBoardHide() {
        mActivity.showLogo();
    }
}
