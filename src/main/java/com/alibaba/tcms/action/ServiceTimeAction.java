/*
 * Ignores its text parameter and sends TCMPushIO's service time, a Long, back as the data of a
 * code-0 TCMResult under "data"; checkLogin answers true.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;

public class ServiceTimeAction implements Action<String> {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public String parser(String data) {
        return data;
    }

    @Override
    public void process(String param, ResultReceiver rc) {
        // The code is fixed at 0; only the time value changes from call to call.
        TCMResult<Long> result = new TCMResult<Long>(0, null);
        result.setData(TCMPushIO.getInstance().getServiceTime());
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
