/*
 * Sets a push tag: process needs both appKey and str1 of the parsed CallTcmsParam, passes them to
 * TCMPushIO.setTag and reports its int return as the TCMResult code.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class TagAction implements Action<CallTcmsParam> {

    private Context mCtx;

    /**
     * The Context is kept in mCtx here; setContext leaves it unchanged.
     */
    public TagAction(Context context) {
        mCtx = context;
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public CallTcmsParam parser(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver rc) {
        // Either field empty or null sends -1 with a code-2 result and skips setTag.
        if (TextUtils.isEmpty(param.appKey) || TextUtils.isEmpty(param.str1)) {
            Bundle bd = new Bundle();
            bd.putString("data", new TCMResult<Boolean>(2, "参数非法或缺失").toString());
            rc.send(-1, bd);
            return;
        }
        int ret = TCMPushIO.getInstance().setTag(param.appKey, param.str1);
        TCMResult<Boolean> result = new TCMResult<Boolean>();
        result.setCode(ret);
        // A return of 0 becomes data true; any other value, such as 3, is kept as the code with
        // data false.
        result.setData(ret == 0);
        Bundle bd = new Bundle();
        bd.putString("data", result.toString());
        rc.send(0, bd);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
