/*
 * Confirm button of the clear-system-messages dialog: it asks the activity's presenter to clear
 * everything, then dismisses the dialog; the pressed button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.mobileim.SystemMsgHelperActivity;

/**
 * 确认清空系统消息
 */
public class PositiveClickListener implements DialogInterface.OnClickListener {

    private final SystemMsgHelperActivity mActivity;

    public PositiveClickListener(SystemMsgHelperActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mActivity.presenter.clearAll();
        dialog.dismiss();
    }
}
