/*
 * Asks the cloud service to switch message roaming on or off and reports the resulting state.
 * internalRequest builds a CloudChgQStatRequest for the current actor and server time, signed with
 * the cloud token. It adds stat 1 or 0 from the constructor flag and sends the JSON over the TCP
 * channel. The reply text returns through onSuccess, where parseResult stores the open flag and
 * btime in mSyncEnv and gives the caller a Boolean. A malformed reply becomes error 11; a failed
 * or unparsable one becomes error 254.
 */
package com.alibaba.mobileim.channel.cloud.message;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.cloud.common.CloudRequestCallback;
import com.alibaba.mobileim.channel.cloud.itf.CloudChgQStatRequest;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSyncStateCallback extends CloudRequestCallback {
    private boolean mCloudState;

    public OpenSyncStateCallback(EgoAccount account, int appId, boolean cloudState, IWxCallback callback) {
        super(account, appId, callback);
        this.mCloudState = cloudState;
    }

    @Override
    public void onSuccess(Object... result) {
        // Expects exactly one element, the raw JSON reply text; anything else is error 11.
        if (result == null || result.length != 1) {
            onError(11, "");
            return;
        }
        String response = (String) result[0];
        WxLog.v("CloudSyncState", "获取漫游状态成功, msg = " + response);

        if (response != null) {
            parseResult(response);
        } else {
            onError(11, "");
        }
    }

    @Override
    protected void internalRequest() {
        String actor = getActor();
        // Server time is in milliseconds. Dividing by 1000 gives the seconds value that goes both
        // into the now field and into the token hash, so the two match.
        long now = mEgoAccount.getServerTime() / 1000;

        CloudChgQStatRequest request = new CloudChgQStatRequest();
        request.addActor(actor);
        request.addNow(now);

        // If the sync environment cannot supply the token or key, the failure is only logged and
        // the request is still sent without them.
        try {
            request.addToken(mSyncEnv.getCloudToken(), now, actor);
            request.addKey(mSyncEnv.getCloudUniqKey());
        } catch (Exception e) {
            WxLog.e("WxException", e.getMessage(), e);
        }
        //stat 0： 关闭漫游 1: 开启漫游
        if (mCloudState) {
            request.addStat(1);
        } else {
            request.addStat(0);
        }
        requestTcpChannel(request.getRequestParamForTcpChannel());
    }

    private void parseResult(String response) {
        if (response == null) {
            onError(254, "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any code other than 0 is reported as 254; the result object is read only on success.
            if (jsonObject == null || jsonObject.getInt("code") != 0) {
                onError(254, "");
                return;
            }
            JSONObject result = jsonObject.getJSONObject("result");
            String stat = result.getString("stat");
            long btime = result.getLong("btime");
            if (stat == null) {
                onError(254, "");
            } else {
                try {
                    // Only the exact string "1" counts as open; any other stat stores closed, and
                    // btime is stored either way.
                    if (stat.equals("1")) {
                        mSyncEnv.setCloudIsOpened(true);
                    } else {
                        mSyncEnv.setCloudIsOpened(false);
                    }
                    mSyncEnv.setCloudGetQStatBTime(btime);
                } catch (Exception e) {
                    WxLog.e("WxException", e.getMessage(), e);
                }
                // The caller receives a single Boolean, true when stat is "1"; this runs even when
                // updating mSyncEnv threw.
                if (mCallback != null) {
                    mCallback.onSuccess(stat.equals("1"));
                }
            }
        } catch (JSONException e) {
            // A missing result, stat or btime key throws here and ends as error 254.
            WxLog.e("WxException", e.getMessage(), e);
            onError(254, "");
        }
    }

    @Override
    protected int getCommonCmd() {
        return 8193;
    }
}
