/*
 * Debug dialog handler: the chosen item index is saved in settings first and then applied at once
 * to the login page's network info, so the stored choice matches what the page uses.
 */
package unnamed;

import android.content.DialogInterface;

import com.alibaba.mobileim.LoginActivity;

/**
 * 调试用的网络选择：0外网，1内网，2预发
 */
public class NetworkSelectListener implements DialogInterface.OnClickListener {

    private final LoginActivity mActivity;

    public NetworkSelectListener(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SettingPrefs.setNetworkType(mActivity, which);
        mActivity.initNetInfo(which);
    }
}
