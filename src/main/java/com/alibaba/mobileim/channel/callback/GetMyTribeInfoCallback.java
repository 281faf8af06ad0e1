package com.alibaba.mobileim.channel.callback;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of getMySelfInfoInTribe read for the tribe's settings: the callback gets the "atAll"
 * setting (Integer, 1 when every member may @ all) and the whole answer as a JSONObject.
 */
public class GetMyTribeInfoCallback extends UpdateTribeInfoCallback {

    private static final String TAG = "GetMyTribeInfoCallback";

    public GetMyTribeInfoCallback(IWxCallback callback) {
        super(callback);
    }

    @Override
    protected void onSuccess(ImRspTribe rsp) {
        String data = rsp.getRspData();
        if (TextUtils.isEmpty(data)) {
            onError(0, "empty answer");
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            if (callback != null) {
                callback.onSuccess(json.optInt("atAll"), json);
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "bad answer " + data, e);
            onError(0, "bad answer");
        }
    }
}
