/*
 * Negative button handler for the clear-system-messages dialog; its click only dismisses the
 * dialog, so nothing is cleared.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.mobileim.SystemMsgHelperActivity;

/**
 * 取消清空系统消息
 */
public class NegativeClickListener implements DialogInterface.OnClickListener {

    private final SystemMsgHelperActivity mActivity;

    public NegativeClickListener(SystemMsgHelperActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
