/*
 * Lets Weex pages send signed HTTP POST and GET requests through HttpChannel, using the current
 * account's context, and passes the reply back to JavaScript. Each method adds a trailing "?" to
 * the URL when it is missing, checks for an account with a context, and hands an IWxCallback to
 * the asynchronous request. A JSON object reply is flattened into a map of string values. A
 * request error, an unreadable reply or a missing account instead yields a map holding only
 * "code". The two methods differ only in which HttpChannel call they make.
 */
package com.alibaba.mobileim.weex.module;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络模块
 */

public class WxHttpModule extends WXModule {

    /**
     * 签名post请求
     */
    @WXModuleAnno(runOnUIThread = true)
    public void doSignHttpPost(String url, Map<String, String> params, final JSCallback callback) {

        // Holds only "code" and is used by each failure path: request error, unreadable reply and
        // no account.
        final Map<String,String> result = new HashMap<>();
        if(!url.endsWith("?")) {
            url+="?";
        }
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        // Without an account or its context, no request is sent and the callback gets code "-1" at
        // once.
        if(account != null && account.getWXContext() != null) {
            IWxCallback wxCallback = new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    // A success that carries anything other than exactly one String argument
                    // invokes no callback.
                    if (arg0 != null && arg0.length == 1 && arg0[0] instanceof String) {
                        try {
                            WxLog.d("WxHttpModule","result:"+((String)arg0[0]));
                            Map<String, String> resultMap = new HashMap<>();
                            // Each top-level key is read with optString, so numbers and nested
                            // objects arrive as text: {"code":0,"data":{"a":1}} gives "0" and
                            // "{\"a\":1}". A reply that is not a JSON object throws JSONException.
                            JSONObject jsonObject = new JSONObject((String) arg0[0]);
                            Iterator<String> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String datakey = it.next();
                                resultMap.put(datakey, jsonObject.optString(datakey));
                            }
                            callback.invoke(resultMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed is reported to JavaScript as code
                            // "-1".
                            result.put("code", "-1");
                            callback.invoke(result);
                        }
                    }
                }

                // Progress is not forwarded to the page.
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(int errCode, String description) {
                    // An error code of 0 is replaced by "-1", so the page always sees a nonzero
                    // code on failure; for example, 404 is sent as "404".
                    if (errCode != 0) {
                        result.put("code", "" + errCode);
                    } else {
                        result.put("code", "-1");
                    }
                    callback.invoke(result);
                }
            };
            // The callback fires later, once HttpChannel finishes; this method returns straight
            // away.
            HttpChannel.getInstance().asyncPostSignRequest(account.getWXContext(), url, params, wxCallback);
        } else {
            result.put("code", "-1");
            callback.invoke(result);
        }
    }

    /**
     * 签名get请求
     */
    @WXModuleAnno(runOnUIThread = true)
    public void doSignHttpGet(String url, Map<String, String> params, final JSCallback callback) {

        // Shares the POST method's failure contract: a map holding only "code".
        final Map<String,String> result = new HashMap<>();
        long postStart = System.currentTimeMillis();
        if(!url.endsWith("?")) {
            url+="?";
        }
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if(account != null && account.getWXContext() != null) {
            IWxCallback wxCallback = new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    // Same parsing and flattening rules as the POST success handler.
                    if (arg0 != null && arg0.length == 1 && arg0[0] instanceof String) {
                        try {
                            WxLog.d("WxHttpModule","result:"+((String)arg0[0]));
                            Map<String, String> resultMap = new HashMap<>();
                            JSONObject jsonObject = new JSONObject((String) arg0[0]);
                            Iterator<String> it = jsonObject.keys();
                            while (it.hasNext()) {
                                String datakey = it.next();
                                resultMap.put(datakey, jsonObject.optString(datakey));
                            }
                            callback.invoke(resultMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.put("code", "-1");
                            callback.invoke(result);
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onError(int errCode, String description) {
                    if (errCode != 0) {
                        result.put("code", "" + errCode);
                    } else {
                        result.put("code", "-1");
                    }
                    callback.invoke(result);
                }
            };
            // Identical to the POST flow except that it calls the signed GET request.
            HttpChannel.getInstance().asyncGetSignRequest(account.getWXContext(), url, params, wxCallback);
        } else {
            result.put("code", "-1");
            callback.invoke(result);
        }
    }
}
