/*
 * Removes a tag for an app key through the TCMPushIO singleton and reports the outcome to the
 * caller's ResultReceiver as a serialized TCMResult. A missing key or tag is answered at once with
 * result code -1. Otherwise the removal runs, may be retried once after a client id refresh, and
 * the final code is sent with result code 0.
 */
package com.alibaba.tcms.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.alibaba.tcms.TCMPushIO;
import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.action.param.CallTcmsParam;

public class TagUnsetAction implements Action<CallTcmsParam> {

    /**
     * Set only by the constructor, since setContext is empty; used only to send the client id
     * broadcast, so it must be non-null on the retry path.
     */
    private Context mCtx;

    public TagUnsetAction(Context context) {
        this.mCtx = context;
    }

    @Override
    public CallTcmsParam parser(String data) {
        return CallTcmsParam.parse(data);
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver rc) {
        String key = param.appKey, tag = param.str1;

        Bundle bd = new Bundle();

        // TextUtils.isEmpty treats null and "" alike, and str1 parses to "" by default, so an
        // absent tag is caught here.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tag)) {
            bd.putString("data",
                    new TCMResult<Boolean>(2,
                            "参数非法或缺失").toString());
            rc.send(-1, bd);
            return;
        }

        int ret = TCMPushIO.getInstance().unsetTag(key, tag);
        // client id missing or outdated: refresh it, broadcast it and retry once
        if (ret == 203
                || ret == 310) {
            TCMResult<String> result = TCMPushIO.getInstance().getClientId(
                    param.appKey, null);
            // When the lookup does not return code 0, nothing is broadcast, no retry happens, and
            // ret keeps the first failure code.
            if (result.getCode() == 0) {
                Intent clientUpdate = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                clientUpdate.putExtra(
                        "xpush_type",
                        "com.alibaba.tcms.CLIENTID_UPDATE");
                clientUpdate.putExtra("xpush_data",
                        result.getData());
                mCtx.sendBroadcast(clientUpdate);

                ret = TCMPushIO.getInstance().unsetTag(key, tag);
            }
        }

        TCMResult<Boolean> cmpResult = new TCMResult<Boolean>();

        cmpResult.setCode(ret);
        // Data is true only for code 0; e.g. a retry that again returns 203 is reported as code
        // 203, data false, still under result code 0.
        cmpResult.setData(ret == 0);
        bd.putString("data", cmpResult.toString());
        rc.send(0, bd);
    }

    public boolean checkLogin() {
        return true;
    }

    @Override
    public void setContext(Context ctx) {

    }
}
