/*
 * Checks that a request carries an app key, reading its input through CallTcmsParam.parse; a
 * missing or empty key is answered with error code 2 and result code -1.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class TrafficStaAction implements Action<CallTcmsParam> {

    @Override
    public void setContext(Context ctx) {

    }

    @Override
    public CallTcmsParam parser(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver rc) {
        // Assumes parse returned an object; parse returns null for text that is not a JSON object.
        if (TextUtils.isEmpty(param.appKey)) {
            Bundle bd0 = new Bundle();
            bd0.putString(
                    "data",
                    new TCMResult<Boolean>(2, "参数非法或缺失")
                            .toString());
            rc.send(-1, bd0);
            return;
        }
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
