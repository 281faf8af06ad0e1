/*
 * Confirm button for a plugin dialog: it dismisses the dialog, then runs the activity action
 * chosen by the type given at construction.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.mobileim.PluginSecondPageActivity;

/**
 * 确认对话框：1卸载插件，2清空插件消息
 */
public class DialogConfirmListener implements DialogInterface.OnClickListener {

    private final PluginSecondPageActivity mActivity;

    private final int mType;

    public DialogConfirmListener(PluginSecondPageActivity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog before the activity work starts.
        dialog.dismiss();
        // Any type other than 1 or 2 only dismisses the dialog and runs no action.
        if (mType == 1) {
            mActivity.unInstallPlugin();
        } else if (mType == 2) {
            mActivity.deletePluginMsg();
        }
    }
}
