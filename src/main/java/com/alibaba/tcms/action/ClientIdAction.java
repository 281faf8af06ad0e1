/*
 * Answers a client-id request: parser turns the raw text into a CallTcmsParam, and process checks
 * its appKey and sends TCMPushIO's client id back through the ResultReceiver. Each reply puts
 * TCMResult's text under the key "data", with send code -1 for a missing appKey and 0 otherwise.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class ClientIdAction implements Action<CallTcmsParam> {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public CallTcmsParam parser(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver rc) {
        // An empty or null appKey stops here with a code-2 TCMResult, before TCMPushIO is asked.
        if (TextUtils.isEmpty(param.appKey)) {
            Bundle bd = new Bundle();
            bd.putString("data", new TCMResult<Boolean>(2, "参数非法或缺失").toString());
            rc.send(-1, bd);
            return;
        }
        TCMResult<String> result = TCMPushIO.getInstance().getClientId(param.appKey, null);
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
