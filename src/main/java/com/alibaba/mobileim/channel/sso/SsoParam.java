/*
 * Gathers device and app identity values for an SSO call and turns them into a JSON object string
 * through packData. Values are set through the setters first; strings default to "" and the
 * timestamp to 0. Only packing is done here, and the token is sent only when one is set.
 */
package com.alibaba.mobileim.channel.sso;

import android.text.TextUtils;

import com.alibaba.mobileim.itfpack.ItfPacker.JsonPacker;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SsoParam implements JsonPacker {
    private String mDeviceId = "";
    private String mAppkey = "";
    private String mImei = "";
    private String mImsi = "";
    private String mSign = "";
    private long mTimeStamp;
    private String ttid = "";
    private String mSsoToken = "";

    @Override
    public String packData() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", mDeviceId);
            json.put("appKey", mAppkey);
            json.put("imei", mImei);
            json.put("imsi", mImsi);
            // The timestamp goes out as a decimal string rather than a JSON number, e.g. 1500
            // becomes "1500".
            json.put("timestamp", String.valueOf(mTimeStamp));
            json.put("sign", mSign);
            json.put("ttid", ttid);
            // The ssotoken key is left out entirely when the token is null or empty, rather than
            // sent blank.
            if(!TextUtils.isEmpty(mSsoToken)){
                json.put("ssotoken", mSsoToken);
            }
        } catch (JSONException e) {
        	// On a JSON error the partly built object is still returned, so keys after the failing
        	// put are missing from the output.
        	WxLog.e("WxException", e.getMessage(),e);
        }
        return json.toString();
    }

    @Override
    public int unpackData(String data) {
        // Incoming data is ignored and 0 is returned.
        return 0;
    }

    /**
     * Passing null to any string setter makes JSONObject.put drop that key instead of writing a
     * null value.
     */
    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setAppkey(String appkey) {
        this.mAppkey = appkey;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public void setImsi(String imsi) {
        this.mImsi = imsi;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public void setSign(String mSign) {
        this.mSign = mSign;
    }

    public void setTtid(String mTtid) {
        this.ttid = mTtid;
    }

    public void setSsoToken(String mSsoToken) {
        this.mSsoToken = mSsoToken;
    }

    @Override
    public String toString() {
        // The token is left out of this string form.
        return "SsoParam [mDeviceId=" + mDeviceId + ", mAppkey=" + mAppkey
                + ", mImei=" + mImei + ", mImsi=" + mImsi + ", mTimeStamp="
                + mTimeStamp + ", mSign=" + mSign + ", ttid=" + ttid + "]";
    }


}
