/*
 * Switches the push environment named by a numeric index, then stops push through TCMPushIO, and
 * answers with a code-0 TCMResult holding true.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.env.EnvManager;
import com.alibaba.tcms.env.TcmsEnvType;

public class SwitchEnvAction implements Action<String> {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public String parser(String data) {
        return data;
    }

    @Override
    public void process(String param, ResultReceiver rc) {
        // Text that is empty or not all digits gives index 0.
        int index = TextUtils.isDigitsOnly(param) && !TextUtils.isEmpty(param) ? Integer.parseInt(param) : 0;
        // Indexes follow TcmsEnvType's declaration order: "2" gives TEST, while "9" is past the
        // end and gives ONLINE.
        TcmsEnvType type = index < TcmsEnvType.values().length ? TcmsEnvType.values()[index] : TcmsEnvType.ONLINE;
        // setEnvType only changes EnvManager's in-memory value; unlike resetEnvType it writes
        // nothing to preferences.
        EnvManager.getInstance().setEnvType(type);
        TCMPushIO.getInstance().stopPush();
        TCMResult<Boolean> result = new TCMResult<Boolean>(0, null);
        result.setData(true);
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return false;
    }
}
