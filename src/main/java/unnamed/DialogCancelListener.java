/*
 * Dialog button handler whose click only dismisses the dialog and leaves the plugin page's state
 * unchanged.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 取消确认对话框
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {

    private final PluginSecondPageActivity mActivity;

    public DialogCancelListener(PluginSecondPageActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result is the same whichever button triggered it, because which is not read.
        dialog.dismiss();
    }
}
