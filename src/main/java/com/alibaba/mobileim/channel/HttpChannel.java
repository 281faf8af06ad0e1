/*
 * Builds every service URL from one base, the environment name and a service name. Requests run
 * either on the shared thread pool (async methods) or on the calling thread (sync methods).
 * Account calls go through postApi, which signs the parameters for the account and posts to the
 * API service. Several of their answers pass through JsonCallback, which checks the code and
 * converts the data object into the type the caller expects. Cloud message sync and the user
 * profile go over the IM socket instead, through request objects carrying the app id from
 * initStatic, which should run before URLs are built.
 */
package com.alibaba.mobileim.channel;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.account.ProfileAccount;
import com.alibaba.mobileim.channel.cloud.message.OpenSyncStateCallback;
import com.alibaba.mobileim.channel.cloud.message.SyncGroupMessageCallback;
import com.alibaba.mobileim.channel.cloud.message.SyncP2PBatchRecentMessageCallback;
import com.alibaba.mobileim.channel.cloud.message.SyncP2PMessageCallback;
import com.alibaba.mobileim.channel.cloud.message.SyncP2PMessageReadFlagCallback;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.IOnlineContact;
import com.alibaba.mobileim.channel.contact.IProfileContact;
import com.alibaba.mobileim.channel.contact.ProfileContact;
import com.alibaba.mobileim.channel.contact.TicketApplyVO;
import com.alibaba.mobileim.channel.contact.TicketInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpRequestGet;
import com.alibaba.mobileim.channel.http.HttpRequestPost;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.channel.upload.WantuFileChunkUpload;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IM's HTTP services: profiles, settings, cloud message sync, files. Every service lives under
 * one server base, a setting (wx.server.base) that points at this machine unless changed.
 */
public class HttpChannel {

    private static final String TAG = "HttpChannel";
    private static final String TRIBE_PREFIX = "chntribe";
    private static final HttpChannel sInstance = new HttpChannel();

    /**
     * Process-wide settings written by initStatic and initDomain and read by every URL builder and
     * user agent.
     */
    private static String sImVersion;
    private static int sAppId;
    private static WXType.WXEnvType sEnvType = WXType.WXEnvType.online;
    /**
     * Used as is unless the wx.server.base property is set and non-empty when initDomain runs.
     */
    private static String sServerBase = "http://localhost:8080/";
    private static String sUserAgent;

    /**
     * Starts at commu_null and changes only through setCommuType.
     */
    private WXType.WXCommuType mCommuType = WXType.WXCommuType.commu_null;

    public static HttpChannel getInstance() {
        return sInstance;
    }

    public static void initStatic(String imVersion, WXType.WXEnvType envType, int appId) {
        // The app id stored here is the one every cloud-sync request below carries; until this
        // runs it is 0.
        sImVersion = imVersion;
        sAppId = appId;
        initDomain(envType);
    }

    public static void initDomain(WXType.WXEnvType envType) {
        sEnvType = envType;
        String base = System.getProperty("wx.server.base");
        // A null or empty property leaves the previous base in place; otherwise a missing trailing
        // slash is added, so "B" becomes "B/" and the service paths join cleanly.
        if (!TextUtils.isEmpty(base)) {
            sServerBase = base.endsWith("/") ? base : base + "/";
        }
    }

    private static String domain(String service) {
        // Example: base "B/", environment online and service "wxapi" give "B/online/wxapi/"; every
        // getter ends in a slash, so callers append paths such as "upload" directly.
        return sServerBase + sEnvType.name() + "/" + service + "/";
    }

    public static String getAppKey() {
        return IMChannel.getAppKey();
    }

    public static String getWxapiDomain() {
        return domain("wxapi");
    }

    public static String getWxopsDomain() {
        return domain("wxops");
    }

    public static String getPluginImDomain() {
        return domain("pluginim");
    }

    public static String getWxAddrBookDomain() {
        return domain("addrbook");
    }

    public static String getImageDomain() {
        return domain("image");
    }

    public static String getFileChunkUploadDomain() {
        return domain("chunkupload");
    }

    public static String getLogisticsDomain() {
        return domain("logistics");
    }

    public static String getTaobaoLoginDomain() {
        return domain("login");
    }

    public static String getShopUrl() {
        return domain("shop");
    }

    public static String getGameUrl() {
        return domain("game");
    }

    public static String getHotpatchUrl() {
        return domain("hotpatch");
    }

    public static String getPublicItemSearchURL() {
        return domain("itemsearch");
    }

    public static String getTCMSConfigURL() {
        return domain("config") + "tcms.json";
    }

    public static String getWxConfigURL() {
        return domain("config") + "wx.json";
    }

    public static String getUserAgent() {
        // Built once, on the first call, from the version set by initStatic and the OS release; a
        // later initStatic does not change the cached value.
        if (sUserAgent == null) {
            sUserAgent = "WangXin/" + sImVersion + " (Android " + android.os.Build.VERSION.RELEASE + ")";
        }
        return sUserAgent;
    }

    public static String getSubUserAgent() {
        // Built afresh on each call, so it follows the latest initStatic.
        return "WangXin(" + sAppId + ")/" + sImVersion;
    }

    public WXType.WXCommuType getCommuType() {
        return mCommuType;
    }

    public void setCommuType(WXType.WXCommuType type) {
        mCommuType = type;
    }

    // ---- plain requests ----

    public void asyncGetRequest(String url, IWxCallback callback) {
        // The cast picks the constructor taking a parameter map, since a bare null could match
        // more than one overload.
        WXThreadPoolMgr.getInstance().execute(new HttpRequestGet(url, (Map<String, String>) null, callback));
    }

    public void asyncGetRequest(String url, Map<String, String> params, IWxCallback callback) {
        WXThreadPoolMgr.getInstance().execute(new HttpRequestGet(url, params, callback));
    }

    public byte[] syncGetRequest(String url, IWxCallback callback) {
        // Same request as asyncGetRequest, but executed on the calling thread, returning the
        // response bytes.
        return new HttpRequestGet(url, (Map<String, String>) null, callback).execute();
    }

    public byte[] syncRequestResource(String url) {
        // Fully qualified because the library's HttpRequestGet shares its simple name with the
        // imported channel class.
        return new com.alibaba.wxlib.util.http.HttpRequestGet(url).requestResource();
    }

    public String simpleHttpGetRequest(String url) {
        return new com.alibaba.wxlib.util.http.HttpRequestGet(url).simpleHttpRequest();
    }

    public void asyncPostRequest(String url, Map<String, String> params, IWxCallback callback) {
        // Unsigned: params go out as given; account calls use asyncPostSignRequest instead.
        WXThreadPoolMgr.getInstance().execute(new HttpRequestPost(params, null, callback, url));
    }

    public byte[] syncPostRequest(String url, Map<String, String> params, IWxCallback callback) {
        return new HttpRequestPost(params, null, callback, url).execute();
    }

    public byte[] syncPostRequest(String url, Map<String, String> params, Map<String, String> files,
                                  IWxCallback callback) {
        // Requests with files go through the library's post class; the channel post class is only
        // ever built here with null files.
        return new com.alibaba.wxlib.util.http.HttpRequestPost(params, files, callback, url).execute();
    }

    public void asyncPostSignRequest(final EgoAccount account, String url, Map<String, String> params,
                                     IWxCallback callback) {
        // The wrapper is given the unsigned params, so on a resend they can be signed afresh
        // rather than resent with the first signature.
        asyncPostRequest(url, WXUtil.getSignedHttpParam(account, params), new HttpPostWebTokenCallback(account, url,
                params, callback) {
            @Override
            protected void resend(String url, Map<String, String> params, IWxCallback callback) {
                // signed again with the tokens just fetched
                super.resend(url, WXUtil.getSignedHttpParam(account, params), callback);
            }
        });
    }

    public void asyncGetSignRequest(EgoAccount account, String url, Map<String, String> params, IWxCallback callback) {
        // Signed like the post variant but with no resend wrapper, so the callback gets the first
        // answer as is.
        WXThreadPoolMgr.getInstance().execute(new HttpRequestGet(url, WXUtil.getSignedHttpParam(account, params), callback));
    }

    public byte[] downloadFile(EgoAccount account, String url, IWxCallback callback) {
        return new com.alibaba.wxlib.util.http.HttpRequestGet(url, callback).requestResource();
    }

    public byte[] downloadFile(String url, IWxCallback callback) {
        // Delegates with a null account.
        return downloadFile(null, url, callback);
    }

    public boolean downloadBigFileForISV(EgoAccount account, String url, String destFilePath, String source,
                                         IWxCallback callback) {
        return new com.alibaba.wxlib.util.http.HttpRequestGet(url, destFilePath, null, callback).requestBigResource();
    }

    public void uploadFile(EgoAccount account, String filePath, IWxCallback callback, Object position) {
        Map<String, String> files = new HashMap<String, String>();
        // The picture goes in the multipart field "file" to the image service's upload path,
        // posted on the thread pool with the account's signing parameters.
        files.put("file", filePath);
        WXThreadPoolMgr.getInstance().execute(new com.alibaba.wxlib.util.http.HttpRequestPost(
                WXUtil.getSignedHttpParam(account, null), files, callback, getImageDomain() + "upload"));
    }

    /**
     * Uploads file in blocks to url (the block-upload service when url is empty) on the calling
     * thread, signed for account; see {@link WantuFileChunkUpload} for the protocol. The
     * callback gets the server's JSON answer to the last block.
     */
    public String syncChunkUploadFile(EgoAccount account, String url, Map<String, String> params, File file,
                                      ChunkPosition position, IWxCallback callback) {
        // A null or empty url falls back to the block-upload service's upload path.
        if (TextUtils.isEmpty(url)) {
            url = getFileChunkUploadDomain() + "upload";
        }
        // With no account the params are sent unsigned, as given.
        Map<String, String> signed = account == null ? params : WXUtil.getSignedHttpParam(account, params);
        return WantuFileChunkUpload.upload(url, signed, file, position, null, callback);
    }

    // ---- account profile and settings ----

    private void postApi(EgoAccount account, String api, Map<String, String> params, IWxCallback callback) {
        asyncPostSignRequest(account, getWxapiDomain() + api, params, callback);
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<String, String>();
        // Takes alternating keys and values and drops any pair whose value is null, so params("a",
        // "1", "b", null) gives {a=1}; a trailing key with no value is ignored because the loop
        // needs i + 1 in range.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                map.put(keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /**
     * The callback gets the profile as a ProfileAccount.
     */
    public void asyncGetAccountProfile(EgoAccount account, final IWxCallback callback) {
        // Unlike JsonCallback this does not check the answer's code; it builds the profile from
        // the data object, or from the whole answer when there is none.
        postApi(account, "profile/get", null, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(result[0]));
                    callback.onSuccess(new ProfileAccount(json.optJSONObject("data") != null ? json.optJSONObject("data") : json));
                } catch (Exception e) {
                    // Any exception in the try, including one thrown by the caller's own
                    // onSuccess, becomes error -1.
                    callback.onError(-1, "bad profile: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * The user's profile from the profile service over the socket; the callback gets the
     * service's answer (CascRspSiteApp).
     */
    public void asyncUserProfile(EgoAccount account, String userId, IWxCallback callback) {
        // The uid is the encoded long id; if encoding gives null, params leaves the key out and
        // the JSON sent is empty.
        SocketChannel.getInstance().reqCascSiteApp(account, callback,
                new JSONObject(params("uid", Base64Util.fetchEcodeLongUserId(userId))).toString(), "userprofile", 10);
    }

    /**
     * The callback gets an IProfileContact.
     */
    public void asyncContactProfile(EgoAccount account, String userId, final IWxCallback callback) {
        postApi(account, "profile/contact", params("uid", Base64Util.fetchEcodeLongUserId(userId)), new JsonCallback(callback) {
            @Override
            Object convert(JSONObject data) {
                return new ProfileContact(data);
            }
        });
    }

    /**
     * The callback gets a Map from user id to IProfileContact.
     */
    public void asyncGetContactProfileList(EgoAccount account, List<String> userIds, final IWxCallback callback) {
        // The ids go as one JSON array of encoded ids; a null list sends an empty array.
        postApi(account, "profile/contacts", params("uids", encodedIds(userIds)), new JsonCallback(callback) {
            @Override
            Object convert(JSONObject data) {
                Map<String, IProfileContact> map = new HashMap<String, IProfileContact>();
                JSONArray list = data.optJSONArray("profiles");
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    if (o != null) {
                        ProfileContact contact = new ProfileContact(o);
                        // Entries are keyed by each profile's own id, so a duplicate profile
                        // replaces the earlier one; non-object entries are skipped.
                        map.put(contact.getLid(), contact);
                    }
                }
                return map;
            }
        });
    }

    /**
     * The callback gets a Map from user id to IOnlineContact.
     */
    public void asyncContactOnlineInfo(EgoAccount account, List<String> userIds, final IWxCallback callback) {
        postApi(account, "contact/online", params("uids", encodedIds(userIds)), new JsonCallback(callback) {
            @Override
            Object convert(JSONObject data) {
                Map<String, IOnlineContact> map = new HashMap<String, IOnlineContact>();
                JSONObject online = data.optJSONObject("online");
                if (online != null) {
                    // Each key is an encoded id and its value the status; keys are decoded back so
                    // the map uses plain ids, and a non-numeric status reads as 0 through optInt.
                    java.util.Iterator<String> keys = online.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Copied into a final local so each anonymous IOnlineContact keeps its own
                        // status.
                        final int status = online.optInt(key);
                        map.put(Base64Util.fetchDecodeLongUserId(key), new IOnlineContact() {
                            @Override
                            public int getOnlineStatus() {
                                return status;
                            }
                        });
                    }
                }
                return map;
            }
        });
    }

    /**
     * Turns the JSON answer ({"code":0 or 200,"data":{...}}) into the object the callback expects.
     */
    private abstract static class JsonCallback implements IWxCallback {
        private final IWxCallback mCallback;

        JsonCallback(IWxCallback callback) {
            mCallback = callback;
        }

        abstract Object convert(JSONObject data);

        @Override
        public void onSuccess(Object... result) {
            try {
                // result[0] becomes text through String.valueOf, so a null answer becomes "null",
                // fails parsing and reaches the catch.
                JSONObject json = new JSONObject(String.valueOf(result[0]));
                // A missing code counts as success: {"code":500,"msg":"busy"} calls onError(500,
                // "busy"), while {"code":200,"data":{...}} hands the data object to convert.
                int code = json.optInt("code", 0);
                if (code != 0 && code != 200) {
                    mCallback.onError(code, json.optString("msg"));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // Answers without a data object pass the whole JSON to convert; any exception
                // here, from parsing, convert or the caller's onSuccess, ends in onError(-1, ...).
                mCallback.onSuccess(convert(data != null ? data : json));
            } catch (Exception e) {
                mCallback.onError(-1, "bad answer: " + e.getMessage());
            }
        }

        @Override
        public void onError(int code, String info) {
            mCallback.onError(code, info);
        }

        @Override
        public void onProgress(int progress) {
            mCallback.onProgress(progress);
        }
    }

    private static String encodedIds(List<String> userIds) {
        JSONArray array = new JSONArray();
        if (userIds != null) {
            for (String id : userIds) {
                array.put(Base64Util.fetchEcodeLongUserId(id));
            }
        }
        return array.toString();
    }

    public void setProfileNickName(EgoAccount account, String nick, IWxCallback callback) {
        // The profile setters pass the caller's callback straight through, so it gets the raw
        // answer without JsonCallback's code check.
        postApi(account, "profile/set", params("nick", nick), callback);
    }

    public void setSignatures(EgoAccount account, String signatures, IWxCallback callback) {
        postApi(account, "profile/set", params("signatures", signatures), callback);
    }

    public void setGender(EgoAccount account, int gender, IWxCallback callback) {
        postApi(account, "profile/set", params("gender", String.valueOf(gender)), callback);
    }

    public void setAddress(EgoAccount account, String country, String province, String city, String district,
                           IWxCallback callback) {
        // Null parts of the address are left out by params, so only the given fields are sent.
        postApi(account, "profile/set", params("country", country, "province", province, "city", city,
                "district", district), callback);
    }

    /**
     * Uploads the picture at avatarPath (a file on the device) to the image service and stores the
     * URL that the upload answers as the avatar; the callback gets that URL.
     */
    public void setProfileAvatar(final EgoAccount account, String avatarPath, final IWxCallback callback) {
        // Two steps: upload, then profile/set. The upload's JsonCallback pulls the url out of the
        // answer, and its inner onSuccess receives that url as result[0] and posts it as the
        // avatar. The caller's callback gets the url itself, returned by the second convert, once
        // the server accepts it.
        uploadFile(account, avatarPath, new JsonCallback(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                final String url = (String) result[0];
                postApi(account, "profile/set", params("avatar", url), new JsonCallback(callback) {
                    @Override
                    Object convert(JSONObject data) {
                        return url;
                    }
                });
            }

            @Override
            public void onError(int code, String info) {
                // An upload failure, a bad code or an unreadable answer ends here, before
                // profile/set is called.
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }) {
            @Override
            Object convert(JSONObject data) {
                // optString gives an empty string when the answer has no url; params keeps empty
                // values and drops only nulls.
                return data.optString("url");
            }
        }, null);
    }

    public void setProfileCardBackground(EgoAccount account, String backgroundUrl, IWxCallback callback) {
        postApi(account, "profile/set", params("cardbg", backgroundUrl), callback);
    }

    public void setContactVerify(EgoAccount account, boolean verify, IWxCallback callback) {
        // Settings go to setting/set as "1" or "0" flags, not to profile/set.
        postApi(account, "setting/set", params("verify", verify ? "1" : "0"), callback);
    }

    public void setNotifyMsgWhenPCOnline(final EgoAccount account, final boolean notify, final IWxCallback callback) {
        postApi(account, "setting/set", params("pcnotify", notify ? "1" : "0"), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The local flag changes only after the server accepts it, so a failed call leaves
                // the account's value as it was; a null callback is allowed.
                account.setNotifyMsgWhenPCWWOnline(notify);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    public void asyncGetSubMsgInfo(EgoAccount account, IWxCallback callback) {
        postApi(account, "submsg/list", null, callback);
    }

    public void asyncSubscribeSubMsgConfig(EgoAccount account, Integer msgType, IWxCallback callback) {
        // msgType goes through String.valueOf, so a null Integer is sent as the text "null".
        postApi(account, "submsg/subscribe", params("type", String.valueOf(msgType)), callback);
    }

    public void asyncUnSubscribeSubMsgConfig(EgoAccount account, Integer msgType, IWxCallback callback) {
        postApi(account, "submsg/unsubscribe", params("type", String.valueOf(msgType)), callback);
    }

    /**
     * The shop's coupons; the callback gets a TicketInfo.
     */
    public void asyncGetBonusInfo(EgoAccount account, final String sellerNick, IWxCallback callback) {
        postApi(account, "bonus/get", params("sellerNick", sellerNick), new JsonCallback(callback) {
            @Override
            Object convert(JSONObject data) {
                return new TicketInfo(data, sellerNick);
            }
        });
    }

    /**
     * Draws a coupon; the callback gets a TicketApplyVO.
     */
    public void asyncApplyBonus(EgoAccount account, String sellerNick, String activityId, IWxCallback callback) {
        postApi(account, "bonus/apply", params("sellerNick", sellerNick, "activityId", activityId), new JsonCallback(callback) {
            @Override
            Object convert(JSONObject data) {
                // Reads code from the data object, or from the whole answer when there is none;
                // only an absent code gives 200. A top-level code other than 0 or 200 has already
                // gone to onError.
                return new TicketApplyVO(data.optInt("code", 200));
            }
        });
    }

    public void asyncRedirectChildAccount(String userId, String targetId, Map<String, String> extra, IWxCallback callback) {
        // Copies extra so the caller's map is not changed; uid and target overwrite any same keys
        // in it. These redirects post unsigned.
        Map<String, String> p = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
        p.put("uid", userId);
        p.put("target", targetId);
        asyncPostRequest(getWxapiDomain() + "redirect/child", p, callback);
    }

    public void asyncRedirectChildAccountForLongUserId(String userId, String targetId, Map<String, String> extra,
                                                       IWxCallback callback) {
        // Encodes both ids, then takes the same path as asyncRedirectChildAccount.
        asyncRedirectChildAccount(Base64Util.fetchEcodeLongUserId(userId), Base64Util.fetchEcodeLongUserId(targetId), extra, callback);
    }

    public void asyncNewRedirectChildAccount(String userId, String targetId, Map<String, String> extra, IWxCallback callback) {
        // Same encoding and copying as the redirect above, posted to the newchild path instead.
        Map<String, String> p = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
        p.put("uid", Base64Util.fetchEcodeLongUserId(userId));
        p.put("target", Base64Util.fetchEcodeLongUserId(targetId));
        asyncPostRequest(getWxapiDomain() + "redirect/newchild", p, callback);
    }

    // ---- cloud messages (over the IM socket) ----

    public void enableMessageCloudSync(EgoAccount account, IWxCallback callback, boolean enable) {
        new OpenSyncStateCallback(account, sAppId, enable, callback).request();
    }

    public void syncP2PMessages(EgoAccount account, String contactId, long startTime, long endTime, int count,
                                String nextKey, boolean verify, IWxCallback callback) {
        new SyncP2PMessageCallback(account, sAppId, callback, contactId, startTime, endTime, count, nextKey, verify).request();
    }

    public void syncTribeMessages(EgoAccount account, long tribeId, long startTime, long endTime, int count,
                                  String nextKey, boolean verify, IWxCallback callback) {
        // Tribe ids get a fixed prefix, so tribe 123 is requested as "chntribe123".
        new SyncGroupMessageCallback(account, false, sAppId, callback, TRIBE_PREFIX + tribeId, startTime, endTime, count,
                nextKey, verify).request();
    }

    public void syncBatchP2PMessages(EgoAccount account, Map<String, Long> contactTimes, int count, IWxCallback callback) {
        new SyncP2PBatchRecentMessageCallback(account, contactTimes, sAppId, count, callback).request();
    }

    public void syncP2PMessagesReadFlag(EgoAccount account, List<IMsg> msgs, String contactId, IWxCallback callback) {
        new SyncP2PMessageReadFlagCallback(account, msgs, sAppId, contactId, callback).request();
    }

    // ---- tracking ----

    public void initTrackInfo(String appKey, IWxCallback callback) {
        // Tracking posts go unsigned to the API service, with their maps sent as given.
        asyncPostRequest(getWxapiDomain() + "track/init", params("appkey", appKey), callback);
    }

    public void addTrack(Map<String, String> track, IWxCallback callback) {
        asyncPostRequest(getWxapiDomain() + "track/add", track, callback);
    }

    public void reportTrackTime(Map<String, String> track, IWxCallback callback) {
        asyncPostRequest(getWxapiDomain() + "track/time", track, callback);
    }

    public void updateExtraInfo(String userId, String key, String value, IWxCallback callback) {
        // Any null among userId, key and value is left out of the request.
        asyncPostRequest(getWxapiDomain() + "track/extra", params("uid", userId, "key", key, "value", value), callback);
    }
}
