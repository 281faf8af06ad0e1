/*
 * Sends signed, form-encoded POST requests to a gateway whose base URL depends on the channel's
 * environment type. Two static helpers use it to fetch expression-package configuration and
 * package detail. Each helper builds a fresh instance for the account, fills in the scene,
 * platform and client name plus either a creation-time cursor or a package id, and returns the raw
 * response body or an error string. postHttpsJdyRequest reads the sign key and token from
 * HttpTokenManager. When either is missing, it calls retry, which asks the socket channel for a
 * new sign token and blocks on a shared lock until WXGetWebTokenCallback stores the token and
 * wakes it, and then it calls itself once more. The outcome is kept in the instance field
 * responseInfo, so calls on one instance must not overlap.
 */
package com.alibaba.mobileim.expressionpkg.datasource;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.http.WXGetWebTokenLock;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JdyManager {
    /**
     * Only this base can be overridden, through the jdy.gateway system property. The method name
     * is appended directly, so each base ends with a slash.
     */
    public static final String ONLINE_DOMAIN="https://gateway.example/gw/wwjs/";
    public static final String PRE_DOMAIN="http://prepub.gateway.example/gw/wwjs/";
    public static final String TEST_DOMAIN="http://daily.gateway.example/gw/wwjs/";
    public static final String PARAM_CLIENT_NAME = "sdkClientName";
    public static final String PARAM_PLATFORM="platform";
    public static final String PARAM_SCENE="scene";
    /**
     * Both static loaders post to this one method name. They differ only in the scene value and in
     * the third parameter, a cursor or a package id.
     */
    public static final String GET_EMOTICON="multi.resource.emoticon.query";
    public static final String PARAM_EMOTICON_SETTING="emoticon_setting";
    public static final String PARAM_VISIBLE="visible";
    public static final String PARAM_SORT_INDEX="sort_index";
    public static final String PARAM_EMOTICON_PACKAGE_ID="id";
    public static final String PARAM_START_GMT_CREATE="start_gmt_create";

    /**
     * The values getClientName returns for the four supported app ids.
     */
    public static final class CLIENT_NAME{
        public static final String QIAN_NIU="QianNiu";
        public static final String SHOU_TAO="ShouTao";
        public static final String WANG_WANG = "WangWang";
        public static final String TIAN_MAO = "TianMao";
    }
    private String TAG = "JdyProtocalLayerManager";
    /**
     * The account whose ID goes in the nick header and whose sign key and token are looked up and
     * refreshed.
     */
    private EgoAccount mAccount;

    /**
     * Lock for the sign-token type. retry waits on it and WXGetWebTokenCallback wakes it.
     */
    private WXGetWebTokenLock mLock;

    private static final String paramStart = "?";
    private static final String paramAnd = "&";

    private static final String ACCEPT_CHARSET = "Accept-Charset";
    private static final String CLIENT_SYSNAME = "clientSysName";
    private static final String CLIENT_VERSION = "clientVersion";
    private static final String CLIENT_SYSVERSION = "clientSysVersion";
    private static final String DEVICEUUID = "deviceUUID";
    private static final String NICK = "nick";
    private static final String TIMESTAMP = "timestamp";
    private static final String UNIQUEKEY = "uniqueKey";
    private static final String TOKEN = "token";
    public static final String CONTENT_TYPE = "Content-Type";
    private static final String POST = "POST";
    private static final String GET = "GET";

    /**
     * The last outcome, returned by postHttpsJdyRequest: the body on success, or a message
     * starting with ">>" or "have retried" on failure.
     */
    private String responseInfo;
    /**
     * Set by the first retry and never cleared, so an instance refreshes the token at most once.
     * The static loaders create a new instance per call.
     */
    private boolean isRetry;

    private static final String type = "application/x-www-form-urlencoded";

    public JdyManager(EgoAccount account) {
        mAccount=account;
        mLock = WXGetWebTokenLock.getWXGetWebTokenLock(WXType.WXAppTokenType.signToken);
    }
    
    public static String loadExpressionPackages(EgoAccount account,String gmtCreate){
        JdyManager jdyManager=new JdyManager(account);
        HashMap<String,String> params=new HashMap<>();
        params.put(JdyManager.PARAM_SCENE,"config");
        params.put(JdyManager.PARAM_PLATFORM,"Android");
        // A null or empty cursor is sent as "0".
        params.put(JdyManager.PARAM_START_GMT_CREATE,TextUtils.isEmpty(gmtCreate)?"0":gmtCreate);
        params.put(JdyManager.PARAM_CLIENT_NAME,getClientName());
        // Error strings come back from postHttpsJdyRequest in the same way as a body, so they are
        // logged and returned unchanged.
        String json=jdyManager.postHttpsJdyRequest(JdyManager.GET_EMOTICON,params);
        WxLog.d("jdy",json);
        return json;
    }
    public static String loadExpressionPackageDetail(EgoAccount account,String packageId){
        JdyManager jdyManager=new JdyManager(account);
        HashMap<String,String> params=new HashMap<>();
        params.put(JdyManager.PARAM_SCENE,"detail");
        params.put(JdyManager.PARAM_PLATFORM,"Android");
        params.put(JdyManager.PARAM_EMOTICON_PACKAGE_ID,packageId);
        params.put(JdyManager.PARAM_CLIENT_NAME,getClientName());
        String json=jdyManager.postHttpsJdyRequest(JdyManager.GET_EMOTICON,params);
        WxLog.d("jdy",json);
        return json;
    }

    /**
     * Maps app ids 1, 3, 2 and 8 to the four CLIENT_NAME values. Any other id throws
     * IllegalArgumentException, which the loaders do not catch, so it reaches their callers.
     */
    private static String getClientName(){
        if(IMChannel.getAppId()== 1){
            return CLIENT_NAME.QIAN_NIU;
        }else if(IMChannel.getAppId()== 3){
            return CLIENT_NAME.SHOU_TAO;
        }else if(IMChannel.getAppId()== 2){
            return CLIENT_NAME.WANG_WANG;
        }else if(IMChannel.getAppId()== 8){
            return CLIENT_NAME.TIAN_MAO;
        }else{
            throw new IllegalArgumentException("expression API ClientName not added, notify Alice、Bob or Carol to addCustomToRoam one");
        }
    }

    public String postHttpsJdyRequest(String method, Map<String,String> params) {
        String postUrl=null;

        // The environment type picks the base URL, and the method name is appended to it.
        if(IMChannel.getEnvType() == WXType.WXEnvType.pre){
            postUrl=PRE_DOMAIN+method;
        }else if(IMChannel.getEnvType() == WXType.WXEnvType.online){
            postUrl=System.getProperty("jdy.gateway", ONLINE_DOMAIN)+method;
        }else if(IMChannel.getEnvType() == WXType.WXEnvType.test){
            postUrl=TEST_DOMAIN+method;
        }
        // The token manager returns [key, token]. A null result or an array not of length two
        // leaves both empty, which sends the request down the retry path.
        String[] signKeyAndToken = HttpTokenManager.getInstance().getSignKeyAndToken(mAccount);
        String key="";
        String token="";
        if(signKeyAndToken!=null&&signKeyAndToken.length==2) {
            key=signKeyAndToken[0];
            token=signKeyAndToken[1];
        }


        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(token)) {
            InputStream inputStream = null;
            OutputStream outputConnStream = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(postUrl);
                long start = System.currentTimeMillis();
                conn = (HttpURLConnection) url.openConnection();
                // 30-second connect and read timeouts. A timeout ends in the
                // SocketTimeoutException branch.
                conn.setConnectTimeout((int) (30 * 1000));
                conn.setReadTimeout((int) (30 * 1000));
                // 向连接中写入数据
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod(POST);
                conn.setRequestProperty(ACCEPT_CHARSET, "utf-8");
                conn.setRequestProperty(CONTENT_TYPE, type);
                // The nick header carries the account ID URL-encoded as UTF-8. The key and token
                // go in the uniqueKey and token headers, and timestamp is the current time in
                // epoch milliseconds.
                conn.setRequestProperty(NICK, URLEncoder.encode(mAccount.getID(),"UTF-8"));
                conn.setRequestProperty(TOKEN, token);
                conn.setRequestProperty(UNIQUEKEY, key);
                conn.setRequestProperty(CLIENT_SYSNAME, "Android");
                conn.setRequestProperty(CLIENT_VERSION, IMChannel.getIMVersion());
                conn.setRequestProperty(CLIENT_SYSVERSION, Build.VERSION.RELEASE);
                conn.setRequestProperty(TIMESTAMP, String.valueOf(System.currentTimeMillis()));

                // Timing is logged in two spans, from open to connect and from connect to send.
                conn.connect();
                long connected = System.currentTimeMillis();
                WxLog.d(TAG, "connecting spent time:" + (connected - start));
                outputConnStream = conn.getOutputStream();

                // Builds key=value pairs joined by &, in the map's iteration order. Only values
                // are URL-encoded. For example, scene=config and platform=Android give
                // "scene=config&platform=Android" in some order. With a null or empty map, the
                // POST body is empty.
                if (params != null && params.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    int count=0;
                    for (Map.Entry<String, String> stringStringEntry : params.entrySet()) {
                        Map.Entry<String, String> entry = (Map.Entry<String, String>) stringStringEntry;
                        if(count!=0){
                            builder.append(paramAnd);
                        }
                        builder.append(entry.getKey()).append("=");
                        builder.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
                        ++count;
                    }
                    outputConnStream.write(builder.toString().getBytes());
                    outputConnStream.flush();
                }
                long send = System.currentTimeMillis();
                // getResponseCode waits for the reply; the "send" time logged next covers only the
                // write.
                int retcode = conn.getResponseCode();
                WxLog.d(TAG, "send content spent time:" + (send - connected));

                // Codes 200, 206 and 302 are read as a body. Any other code reads the error stream
                // and is reported with its code.
                if (retcode == HttpURLConnection.HTTP_OK||retcode == HttpURLConnection.HTTP_PARTIAL||retcode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    int last;
                    final byte[] buffer = new byte[512];
                    last = 0;
                    inputStream = conn.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((last = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, last);
                    }
                    // The bytes are decoded with the platform default charset.
                    String info = new String(baos.toByteArray());
                    responseInfo=info;
                } else {
                    inputStream = conn.getErrorStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int last=0;
                    final byte[] buffer = new byte[512];
                    // getErrorStream can return null, so the loop checks for it. The message then
                    // has an empty info part, e.g. ">> code:500, info:".
                    while (inputStream != null && (last = inputStream.read(buffer)) != -1) {
                        baos.write(buffer, 0, last);
                    }
                    String error = new String(baos.toByteArray());
                    responseInfo = ">> code:" + retcode + ", info:"+error;
                }
            } catch (SocketTimeoutException e) {
                // Timeouts and all other exceptions become the returned string instead of
                // propagating.
                responseInfo = ">> SocketTimeoutException:" + e.toString();
            }catch (Exception e) {

                responseInfo = ">> Exception:" + e.toString();

            } finally {
                // Close failures are ignored, so the remaining closes and the disconnect still
                // run.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (outputConnStream != null) {
                    try {
                        outputConnStream.close();
                    } catch (IOException e) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        } else {//无token
            // Without a key or token, the first pass refreshes the token and recurses once. In
            // that recursive pass isRetry is true, so if credentials are still missing it returns
            // "have retried , still error" instead of looping.
            if(retry(postUrl)){
                return postHttpsJdyRequest(method,params);
            }else {
                responseInfo= "have retried , still error";
            }
        }

        return responseInfo;
    }

    // Requests a new sign token once and blocks until the callback answers
    protected boolean retry(String postUrl) {
        // Only the first call per instance acts. If doWait returns true, this thread sends the
        // token request and blocks until the callback notifies. If it returns false, nothing is
        // sent or awaited. In every case, including an interruption, it sets isRetry and returns
        // true, so the caller retries whether or not a token arrived.
        if (!isRetry) {
            try {
                if (mLock.doWait()) {
                    WxLog.d(TAG, "ReqGetToken retry:" + postUrl);
                    SocketChannel.getInstance().getAppToken(mAccount, new WXGetWebTokenCallback(), WXType.WXAppTokenType.signToken, 10, null);
                    mLock.waitForNotify();
                }
            } catch (InterruptedException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
            isRetry = true;
            return true;
        }

        return false;
    }

    private class WXGetWebTokenCallback implements IWxCallback {

        @Override
        public void onSuccess(Object... results) {

            // Expects exactly one result, an ImRspGetToken whose token string is JSON.
            if (results != null && results.length == 1) {
                ImRspGetToken data = (ImRspGetToken) results[0];
                if (data != null) {
                    WxLog.v(TAG, "ReqGetToken retcode:" + data.getRetcode() + " type:" + (int) data.getType());
                }
                if (data != null) {
                    String token = data.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            JSONObject json = new JSONObject(token);

                            if (json != null) {
                                // Two JSON shapes are accepted. wx_web_token stores a web token,
                                // while uniqkey plus token stores the sign pair that
                                // postHttpsJdyRequest reads on its next pass. A missing expire
                                // becomes 0 through optInt.
                                if (json.has("wx_web_token")) {
                                    String wxWebToken = json.getString("wx_web_token");
                                    int expire = json.optInt("expire");
                                    HttpTokenManager.getInstance().setWxWebToken(mAccount, wxWebToken, expire);
                                } else if (json.has("uniqkey") && json.has("token")) {
                                    if (mAccount != null) {
                                        String key = json.optString("uniqkey");
                                        String tok = json.optString("token");
                                        int expire = json.optInt("expire");
                                        HttpTokenManager.getInstance().setSignKeyAndToken(mAccount, key, tok, expire);
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            WxLog.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }

            // Notifies whatever the parsing outcome, so the thread blocked in retry is released
            // even when nothing was stored.
            try {
                mLock.doNotifyAll();
            } catch (InterruptedException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onError(int code, String info) {
            WxLog.d(TAG, "ReqGetToken onError:" + code + " " + info);
            try {
                // Errors also wake the waiting thread. If credentials are still missing, the
                // retried request ends with the "have retried" message.
                mLock.doNotifyAll();
            } catch (InterruptedException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onProgress(int progress) {

        }
    }
}
