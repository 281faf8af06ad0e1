/*
 * Unregisters a client id through the TCMPushIO singleton, taking the raw input string itself as
 * the id. An empty id gets a serialized TCMSErrorInfo with code 2 and result code -1. Otherwise
 * the returned code is wrapped in a TCMResult whose data is true only for 0, and sent with result
 * code 0.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.TCMSErrorInfo;

public class UnRegClientIdAction implements Action<String> {

    @Override
    public void setContext(Context ctx) {

    }

    @Override
    public String parser(String data) {
        return data;
    }

    @Override
    public void process(String param, ResultReceiver rc) {

        Bundle bd = new Bundle();

        if (TextUtils.isEmpty(param)) {
            bd.putString("data",
                    new TCMSErrorInfo(2, "参数非法或缺失")
                            .toString());
            rc.send(-1, bd);
            return;
        }

        int ret = TCMPushIO.getInstance().unregClientId(param);

        TCMResult<Boolean> cmpResult = new TCMResult<Boolean>();

        cmpResult.setCode(ret);
        cmpResult.setData(ret == 0);
        bd.putString("data", cmpResult.toString());
        rc.send(0, bd);
    }

    public boolean checkLogin() {
        return true;
    }

}
