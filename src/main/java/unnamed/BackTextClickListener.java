/*
 * Click listener that hides the soft keyboard first and then finishes the activity.
 */
package unnamed;

import android.view.View;

import com.alibaba.mobileim.BaseActivity;

/**
 * 带文字的标题栏返回：先收起键盘再关闭
 */
public class BackTextClickListener implements View.OnClickListener {

    private final BaseActivity mActivity;

    public BackTextClickListener(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.hideKeyBoard();
        mActivity.finish();
    }
}
