/*
 * Unbinds an alias, carried in str1, from an app key through the TCMPushIO singleton and sends a
 * serialized TCMResult to the caller's receiver. Both fields are required, or the reply is error
 * code 2 with result code -1. A 203 or 310 return triggers a client id lookup; on success the new
 * id is broadcast and the unbind is retried once, and the final code goes back under result code
 * 0.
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

public class UnbindAliasAction implements Action<CallTcmsParam> {

    /**
     * The only source of a context, as setContext does nothing; it must be non-null before the
     * broadcast is sent.
     */
    private Context mCtx;

    public UnbindAliasAction(Context context) {
        this.mCtx = context;
    }

    @Override
    public void process(CallTcmsParam param, ResultReceiver inRc) {
        Bundle bd = new Bundle();

        if (!TextUtils.isEmpty(param.appKey) && !TextUtils.isEmpty(param.str1)) {
            int ret = TCMPushIO.getInstance().unbindAlias(param.appKey,
                    param.str1);
            // client id missing or outdated: refresh it, broadcast it and retry once
            if (ret == 203
                    || ret == 310) {
                TCMResult<String> result = TCMPushIO.getInstance().getClientId(
                        param.appKey, null);
                // Only a successful lookup leads to the broadcast and retry; otherwise ret stays
                // 203 or 310 and is reported as is.
                if (result.getCode() == 0) {
                    // The broadcast goes out before the retry, so receivers get the new client id
                    // even if the retry fails.
                    Intent clientUpdate = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                    clientUpdate.putExtra(
                            "xpush_type",
                            "com.alibaba.tcms.CLIENTID_UPDATE");
                    clientUpdate.putExtra("xpush_data",
                            result.getData());
                    mCtx.sendBroadcast(clientUpdate);

                    ret = TCMPushIO.getInstance()
                            .unbindAlias(param.appKey, param.str1);
                }
            }

            TCMResult<Boolean> cmpResult = new TCMResult<Boolean>();

            cmpResult.setCode(ret);
            cmpResult.setData(ret == 0);
            bd.putString("data", cmpResult.toString());
            inRc.send(0, bd);
        } else {
            bd.putString(
                    "data",
                    new TCMResult<Boolean>(2, "参数非法或缺失")
                            .toString());
            inRc.send(-1, bd);
        }
    }

    @Override
    public CallTcmsParam parser(String str) {
        return CallTcmsParam.parse(str);
    }

    @Override
    public boolean checkLogin() {
        return true;
    }

    @Override
    public void setContext(Context ctx) {

    }

}
