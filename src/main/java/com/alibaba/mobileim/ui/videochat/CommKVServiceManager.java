/*
 * Sends batch set, range get and delete requests for a key-value store in which each primary key
 * holds many subkeys. Each method builds a JSON request, sends it through
 * SocketChannel.reqCascSiteApp to the CommKVService service name under the cntaobao prefix, and
 * wraps the caller's callback. On success the wrapper only logs the response data and calls the
 * caller's onSuccess with no arguments; errors pass their code and message through unchanged. A
 * JSONException while building stops the request, and the caller's callback is then never invoked.
 */
package com.alibaba.mobileim.ui.videochat;

import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用key-value存取服务
 *
 */
public class CommKVServiceManager {
    private static final String TAG = "CommKVServiceManager";
    /**
     * Created eagerly once; the private constructor makes getInstance the only way in, and the
     * object keeps no per-request state.
     */
    private static CommKVServiceManager mInstance = new CommKVServiceManager();

    private CommKVServiceManager() {
    }

    /** 要读取的prikey不存在 */
    public final static int ERROR_CODE_PRIKEY_NOT_EXIST = -1;
    /** 要读取的subkey不存在 */
    public final static int ERROR_CODE_SUBKEY_NOT_EXIST = -2;
    /** 版本号不匹配 */
    public final static int ERROR_CODE_VERSION_NOT_MATCH = -3;
    /** value值超过最大长度 */
    public final static int ERROR_CODE_VALUE_TOO_LONG = -4;

    public static CommKVServiceManager getInstance() {
        return mInstance;
    }

    /**
     * 批量设置key-value
     * @param account 账号
     * @param callback 回调函数
     */
    public void batchKVSet(final Account account, String prikey, List<String> subkeys, List<String> values,
                           final IWxCallback callback) {

        // The response arrives as the first argument and is cast to CascRspSiteApp; a different
        // type or an empty argument array would throw here instead of reaching the caller.
        IWxCallback subkeyRspCallBack = new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                CascRspSiteApp rsp = (CascRspSiteApp) arg0[0];
                WxLog.d(TAG, "batchKVSet onSuccess rspData=" + rsp.getRspData());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int i, String s) {
                WxLog.d(TAG, "batchKVSet onError " + i + " " + s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        };
        // batch_kv_set {"prikey":"$prikey", "opid" : "opid", "data_entries" : [{"subkey" : "$subkey", "value" : "$value",  "version" : version, "expiretime" : timestamp}]}
        JSONObject root = new JSONObject();
        try {
            root.put("prikey", prikey);
            // The opid is a fixed string per method, not unique per call.
            root.put("opid", "opid_1");
            JSONArray data_entries = new JSONArray();
            // Pairs subkeys and values by index, so values needs at least as many items as subkeys
            // or get throws IndexOutOfBoundsException; extra values are ignored. For subkeys [a,
            // b] and values [x, y], two entries are sent.
            for (int i = 0; i < subkeys.size(); i++) {
                JSONObject entry = new JSONObject();
                entry.put("subkey", subkeys.get(i));
                entry.put("value", values.get(i));
                // Every entry gets the same version 10 and an expiretime of 24 * 60 * 60 = 86400,
                // whatever the caller's data.
                entry.put("version", 10);
                entry.put("expiretime", 24 * 60 * 60);
                data_entries.put(entry);
            }
            root.put("data_entries", data_entries);
            // account must be non-null because its WX context is taken here; the last argument 10
            // is passed as is.
            SocketChannel.getInstance().reqCascSiteApp(account.getWXContext(), subkeyRspCallBack,
                    root.toString(), "CommKVService", "cntaobao", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量读取key-value
     * @param account 账号
     * @param callback 回调函数
     */
    public void batchKVRangeGet(final Account account, String prikey, String startSubkey, String endSubkey,
                                final IWxCallback callback) {

        IWxCallback subkeyRspCallBack = new IWxCallback() {

            @Override
            public void onSuccess(Object... arg0) {
                CascRspSiteApp rsp = (CascRspSiteApp) arg0[0];
                WxLog.d(TAG, "batchKVRangeGet onSuccess rspData=" + rsp.getRspData());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int i, String s) {
                WxLog.d(TAG, "batchKVRangeGet onError " + i + " " + s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        };
        // batch_kv_get {"prikey":"$prikey", "opid" : "opid", "start_subkey" : "$subkey", "end_subkey":  "$subkey"}
        JSONObject root = new JSONObject();
        try {
            root.put("prikey", prikey);
            root.put("opid", "opid_2");
            // Both ends of the subkey range are sent as given; JSONObject.put with a null value
            // removes the key, so a null bound is left out of the request.
            root.put("start_subkey", startSubkey);
            root.put("end_subkey", endSubkey);
            SocketChannel.getInstance().reqCascSiteApp(account.getWXContext(), subkeyRspCallBack,
                    root.toString(), "CommKVService", "cntaobao", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same callback wrapping as the set and get methods; only the log prefix and the request body
     * differ.
     */
    public void batchKVDel(final Account account, String prikey, List<String> subkeys, final IWxCallback callback) {
        IWxCallback subkeyRspCallBack = new IWxCallback() {
            @Override
            public void onSuccess(Object... arg0) {
                CascRspSiteApp rsp = (CascRspSiteApp) arg0[0];
                WxLog.d(TAG, "batchKVDel onSuccess rspData=" + rsp.getRspData());
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int i, String s) {
                WxLog.d(TAG, "batchKVDel onError " + i + " " + s);
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        };
        // batch_kv_del {"prikey":"$prikey", "opid" : "opid", "subkey_list" : ["$subkey", ...]}
        JSONObject root = new JSONObject();
        try {
            root.put("prikey", prikey);
            root.put("opid", "opid_2");
            JSONArray subkey_list = new JSONArray();
            // A null subkeys list throws NullPointerException here; an empty one sends an empty
            // subkey_list.
            for (String subkey : subkeys) {
                subkey_list.put(subkey);
            }
            root.put("subkey_list", subkey_list);
            SocketChannel.getInstance().reqCascSiteApp(account.getWXContext(), subkeyRspCallBack,
                    root.toString(), "CommKVService", "cntaobao", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
