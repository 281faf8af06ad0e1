/*
 * Writes roam data to a key-value service with optimistic versioning. setRoamDir and setPackage
 * both reduce to set, which reads the last known server version for the account and key from
 * prefs, sends it with the data over the socket channel and, on reply, either stores the new
 * version or adopts the server's version. The prefs entry named by versionKey is read before each
 * write, rewritten after each answered write and removed by resetTimeStamp, so these three steps
 * share one counter per account and key.
 */
package com.alibaba.mobileim.roam;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.roam.constant.RoamConstants;
import com.alibaba.mobileim.utility.IMPrefsTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫游数据存在通用key-value服务（CommKVService）中：prikey为roam，subkey为face_index或表情包的roamId。
 * 每个key在本地记下服务端的版本号，写入时带上；版本不一致时服务端返回它的数据和版本
 */
public class RoamServerImp implements IRoamServer {
    private static final String TAG = "RoamServerImp";

    private static final String SERVICE_NAME = "CommKVService";
    /** CommKVService的返回码：版本号不匹配 */
    private static final int KV_VERSION_NOT_MATCH = -3;
    /** 回调给RoamCenter的错误码：服务端数据更新，info为服务端的数据 */
    private static final int CODE_SERVER_UPDATED = 107;
    private static final int TIMEOUT = 10;

    /**
     * The directory uses the fixed subkey RoamConstants.PROPERTY, so it has one version counter
     * per account, apart from every package.
     */
    @Override
    public void setRoamDir(Account account, String data, RoamServerCallback callback) {
        set(account, RoamConstants.PROPERTY, data, callback);
    }

    @Override
    public void setPackage(Account account, String roamId, String data, RoamServerCallback callback) {
        set(account, roamId, data, callback);
    }

    @Override
    public void resetTimeStamp(String key, String lid) {
        // With the entry gone, the next set for this key reads the default 0 and sends version 0.
        IMPrefsTools.removePrefs(IMChannel.getApplication(), versionKey(key, lid));
    }

    private static String versionKey(String key, String lid) {
        // Joins ROAM, lid and key with UNDERLINE, so the same key under two accounts keeps two
        // separate versions.
        return RoamConstants.ROAM + RoamConstants.UNDERLINE + lid + RoamConstants.UNDERLINE + key;
    }

    private void set(Account account, final String key, final String data, final RoamServerCallback callback) {
        final String versionKey = versionKey(key, account.getLid());
        final long version = IMPrefsTools.getLongPrefs(IMChannel.getApplication(), versionKey, 0);
        // The request body has prikey, an opid made from the key, and one data entry holding
        // subkey, value and the local version.
        JSONObject root = new JSONObject();
        try {
            root.put("prikey", RoamConstants.ROAM);
            root.put("opid", "roam_" + key);
            JSONArray entries = new JSONArray();
            JSONObject entry = new JSONObject();
            entry.put("subkey", key);
            entry.put("value", data);
            entry.put("version", version);
            entries.put(entry);
            root.put("data_entries", entries);
        } catch (JSONException e) {
            // If building the body throws a JSONException, the request is never sent and the
            // callback gets 1001.
            callback.onError(1001, e.getMessage());
            return;
        }
        SocketChannel.getInstance().reqCascSiteApp(account.getWXContext(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                String rspData = result != null && result.length > 0 && result[0] instanceof CascRspSiteApp
                        ? ((CascRspSiteApp) result[0]).getRspData() : null;
                WxLog.d(TAG, "set key=" + key + " rspData=" + rspData);
                JSONObject rsp;
                try {
                    // A missing payload parses as an empty object, whose retcode defaults to 0, so
                    // it counts as success; a payload that is not JSON reports 1002 with the raw
                    // text.
                    rsp = new JSONObject(rspData == null ? "{}" : rspData);
                } catch (JSONException e) {
                    callback.onError(1002, rspData);
                    return;
                }
                int retcode = rsp.optInt("retcode", 0);
                JSONArray entries = rsp.optJSONArray("data_entries");
                JSONObject entry = entries != null ? entries.optJSONObject(0) : null;
                if (retcode == 0) {
                    // Keeps the server's version when the reply has one, else bumps the local one:
                    // a stored 5 with no entry in the reply becomes 6.
                    long newVersion = entry != null ? entry.optLong("version", version + 1) : version + 1;
                    IMPrefsTools.setLongPrefs(IMChannel.getApplication(), versionKey, newVersion);
                    callback.onSuccess(data);
                } else if (retcode == KV_VERSION_NOT_MATCH && entry != null) {
                    // On a version mismatch the server's version is stored, so the next write
                    // carries it, and the server's value goes to the caller under 107.
                    IMPrefsTools.setLongPrefs(IMChannel.getApplication(), versionKey, entry.optLong("version", 0));
                    callback.onError(CODE_SERVER_UPDATED, entry.optString("value"));
                } else {
                    // Any other code, including -3 without an entry, passes through with the raw
                    // payload and leaves the stored version as it was.
                    callback.onError(retcode, rspData);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "set key=" + key + " onError " + code + " " + info);
                callback.onError(code, info);
            }
        }, root.toString(), SERVICE_NAME, TIMEOUT);
    }
}
