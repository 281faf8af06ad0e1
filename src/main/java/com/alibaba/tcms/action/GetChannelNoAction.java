/*
 * Ignores its text parameter and sends SysUtil's private channel number back as the data of a
 * code-0 TCMResult under the key "data"; checkLogin answers false.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.alibaba.tcms.TCMResult;
import com.alibaba.wxlib.util.SysUtil;

public class GetChannelNoAction implements Action<String> {

    @Override
    public void setContext(Context context) {
    }

    @Override
    public String parser(String data) {
        return data;
    }

    @Override
    public void process(String param, ResultReceiver rc) {
        TCMResult<String> result = new TCMResult<String>(0, null);
        // The code stays 0 whatever getPrivateChannelNo returns; its value is set as data as it
        // comes.
        result.setData(SysUtil.getPrivateChannelNo());
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return false;
    }
}
