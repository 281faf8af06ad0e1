/*
 * Confirm handler for the forced-disconnect prompt: after dismissing, it opens the login screen
 * unless the context already is that screen.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alibaba.mobileim.LoginActivity;

/**
 * 被踢下线提示的确定：回到登录页
 */
public class DisconnectConfirmListener implements DialogInterface.OnClickListener {

    private final Context mContext;

    public DisconnectConfirmListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Skipping this when the context is the login activity avoids starting it again on top of
        // itself.
        if (!(mContext instanceof LoginActivity)) {
            Intent intent = new Intent(mContext, LoginActivity.class);
            // NEW_TASK lets a non-activity context start it; CLEAR_TOP closes activities above a
            // login screen already in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
