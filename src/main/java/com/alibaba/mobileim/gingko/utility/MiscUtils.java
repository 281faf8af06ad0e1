/*
 * Reports device identifiers to a server once per TTID and login id pair.
 * updateClientInfoWhenFirstLogin builds the key ttid__lid and compares it with the value saved in
 * PrefsTools. Only when they differ does it call updateClientInfoImpl. The success callback saves
 * the key, so later logins with the same pair skip the request. updateClientInfoImpl collects the
 * TTID, IMEI, hashed Wi-Fi MAC and UT device id, and sends them as a signed asynchronous POST
 * through HttpChannel.
 */
package com.alibaba.mobileim.gingko.utility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.PhoneInfo;
import com.ta.utdid2.device.UTDevice;

import java.util.HashMap;
import java.util.Map;

public class MiscUtils {
    
    public static void updateClientInfoWhenFirstLogin(final Context context, IWangXinAccount account) {
        if (context == null || account ==null) {
            return;
        }
        final String ttid = FileTools.readTTID(context);
        // The key joins the TTID and account lid with "__", so a new TTID or a different account
        // triggers a new report.
        final String ttidAndUid = ttid + "__" + account.getLid();
        if(!TextUtils.isEmpty(ttidAndUid) &&  !ttidAndUid.equals(PrefsTools.getUpdateClientInfoValue(context))) {
            String url = context.getResources().getString(R.string.update_client_info_url);
            updateClientInfoImpl(context, url, account, new IWxCallback() {
                
                @Override
                public void onSuccess(Object... result) {
                    // The key is saved only on success, so an error leaves the old value and the
                    // request runs again at the next first-login check.
                    PrefsTools.setUpdateClientInfoValue(context, ttidAndUid);
                }
                
                @Override
                public void onProgress(int progress) {
                }
                
                @Override
                public void onError(int errCode, String description) {
                }
            });
        }
    }
    
    /**
     * Invalid arguments report onError(0, "param invalid"). A missing EgoAccount, or failing to
     * get identifiers, returns without calling the callback at all.
     */
    private static void updateClientInfoImpl(Context context, String url, IWangXinAccount account, final IWxCallback callback) {
        if (context == null || TextUtils.isEmpty(url) || account == null) {
            if (callback != null) {
                callback.onError(0, "param invalid");
            }
            return ;
        }
        EgoAccount eaccount = account.getWXContext();
        if (eaccount == null) {
            return ;
        }
        String ttid = FileTools.readTTID(context);
        String imei = PhoneInfo.getImei(context);
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (wm != null) {
            try {
                info = wm.getConnectionInfo();
            } catch (Exception e) {
            }
        }
        // A missing MAC is replaced by a fixed placeholder, and an empty IMEI falls back to the
        // MD5 of that MAC.
        String macAddress = info == null ? null : info.getMacAddress();
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = "00:00:00:00:00:00";
        }
        if (TextUtils.isEmpty(imei)) {
            imei = WXUtil.getMD5Value(macAddress);
        }
        if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(macAddress)) {
            return ;
        }
        // The resource path is appended to the API domain. The MAC is sent only as its MD5.
        url = HttpChannel.getWxapiDomain() + url;
        Map<String, String> param = new HashMap<String, String>();
        param.put("ttid", ttid);
        param.put("imei", imei);
        param.put("md5_mac", WXUtil.getMD5Value(macAddress));
        param.put("deviceId", UTDevice.getUtdid(context));
        HttpChannel.getInstance().asyncPostSignRequest(eaccount, url, param, callback);
    }

}
