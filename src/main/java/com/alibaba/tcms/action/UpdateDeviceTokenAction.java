/*
 * Forwards a device token update to the TCMPushIO singleton and sends the returned TCMResult,
 * serialized, back with result code 0. Only appKey is checked; an empty one returns error code 2
 * with result code -1.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class UpdateDeviceTokenAction implements Action<CallTcmsParam> {

    @Override
    public void setContext(Context ctx) {

    }

    @Override
    public CallTcmsParam parser(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver rc) {
        if (TextUtils.isEmpty(param.appKey)) {
            Bundle bd0 = new Bundle();
            bd0.putString(
                    "data",
                    new TCMResult<Boolean>(2,
                            "参数非法或缺失").toString());
            rc.send(-1, bd0);
            return;
        }

        // appKey is checked but not passed on; str1 may be "" and tokens null when the input
        // lacked those keys.
        TCMResult<String> result = TCMPushIO.getInstance().updateDeviceToken(
                param.str1, param.tokens);

        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }

}
