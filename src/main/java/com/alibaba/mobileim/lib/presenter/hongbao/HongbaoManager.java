/*
 * Runs each red-packet request on a background pool and reports through IWxCallback from that pool
 * thread. A ret code not starting with SUCCESS gives onError with ERROR_REFUSED. Any exception
 * while building, sending or parsing gives ERROR_UNAVAILABLE. Otherwise onSuccess receives a
 * parsed response, or no argument when no response type was asked. The operations that only call
 * refuse answer at once on the caller's thread. One shared instance is reached through
 * getInstance.
 */
package com.alibaba.mobileim.lib.presenter.hongbao;

import android.app.Activity;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.hongbao.CheckHongbaoEnabledResponse;
import com.alibaba.mobileim.lib.model.hongbao.CreateHongbaoResponse;
import com.alibaba.mobileim.lib.model.hongbao.LeaveHongbaoMessageResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoConfigResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoDetailsResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryHongbaoStatusResponse;
import com.alibaba.mobileim.lib.model.hongbao.QueryReceivedHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.QuerySentHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.TryGetHongbaoResponse;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.google.gson.Gson;

import java.util.UUID;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The red-packet service's client: each call goes through the mtop gateway as mtop.im.hongbao.*,
 * naming the account by its long id, and answers with the response class that its callers read.
 * Binding and paying are the payment service's, which refuses them here.
 */
public class HongbaoManager {

    /**
     * Reported for the operations that refuse and for every exception in request, with the
     * exception text as the info.
     */
    public static final int ERROR_UNAVAILABLE = -1;
    /** the service refused the request; its message is the info */
    public static final int ERROR_REFUSED = -2;
    private static final String UNAVAILABLE = "alipay service unavailable";
    /**
     * The api names are appended to this prefix, so "grab" calls mtop.im.hongbao.grab.
     */
    private static final String API = "mtop.im.hongbao.";
    private static final HongbaoManager sInstance = new HongbaoManager();

    public static HongbaoManager getInstance() {
        return sInstance;
    }

    /**
     * A random UUID without its dashes, 32 hex characters; the account is not read.
     */
    public String createHongbaoId(Account account) {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Calls back at once on the caller's thread; nothing is sent.
     */
    private void refuse(IWxCallback callback) {
        if (callback != null) {
            callback.onError(ERROR_UNAVAILABLE, UNAVAILABLE);
        }
    }

    /** asks the service off the calling thread; the answer's data becomes an answerType, or the callback has no result */
    private void request(final Account account, final String api, final JSONObject params, final Class<?> answerType,
                         final IWxCallback callback) {
        // The whole exchange runs on the pool, so callbacks never arrive on the thread that
        // called.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                JSONObject data;
                try {
                    MtopRequest request = new MtopRequest();
                    request.setApiName(API + api);
                    request.setVersion("1.0");
                    // put changes params itself and overwrites any "nick" a caller passed.
                    request.setData(params.put("nick", account.getLid()).toString());
                    // syncRequest blocks this pool thread until the gateway answers.
                    MtopResponse response = Mtop.instance(IMChannel.getApplication())
                            .build(request, FileTools.readTTID(IMChannel.getApplication())).syncRequest();
                    // A response without a body makes new String throw, which is reported as
                    // ERROR_UNAVAILABLE.
                    JSONObject answer = new JSONObject(new String(response.getBytedata(), "UTF-8"));
                    JSONArray ret = answer.optJSONArray("ret");
                    // A missing or empty ret becomes "", which fails the SUCCESS test and is
                    // refused with an empty message.
                    String code = ret == null || ret.length() == 0 ? "" : ret.getString(0);
                    if (!code.startsWith("SUCCESS")) {
                        if (callback != null) {
                            // Only the text after the first "::" is passed on, so "FAIL_BIZ::limit
                            // reached" gives "limit reached"; a code without "::" is passed whole.
                            callback.onError(ERROR_REFUSED, code.contains("::") ? code.substring(code.indexOf("::") + 2) : code);
                        }
                        return;
                    }
                    data = answer.optJSONObject("data");
                    // Data is only needed when a response type is expected; the thrown exception
                    // is reported as ERROR_UNAVAILABLE below.
                    if (data == null && answerType != null) {
                        throw new JSONException("no data");
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(ERROR_UNAVAILABLE, e.toString());
                    }
                    return;
                }
                // Without a callback the request is still sent, and its result is dropped.
                if (callback == null) {
                    return;
                }
                if (answerType == QueryHongbaoConfigResponse.class) {
                    QueryHongbaoConfigResponse config = new QueryHongbaoConfigResponse();
                    // The config response fills itself through unpackJsonResult instead of Gson.
                    config.unpackJsonResult(data);
                    callback.onSuccess(config);
                } else if (answerType != null) {
                    // Gson fills answerType's fields from the JSON names of data; an error here is
                    // not caught and no callback runs.
                    callback.onSuccess(new Gson().fromJson(data.toString(), answerType));
                } else {
                    // Only notify passes no response type, so it gets the no-argument onSuccess.
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Arguments alternate name and value; an odd count runs past the end of the array. In
     * Android's org.json a null value removes the name, so a null next_key is not sent.
     */
    private static JSONObject params(Object... namesAndValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                params.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // Thrown on the caller's thread, before any request is queued.
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    /**
     * A packet of amount cents in size shares (type 0 one-to-one, 1 shares of amount, 2 by luck) for
     * the conversation cvsId, made unpaid: the answer carries its payment url and message template.
     */
    public void createHongbao(Account account, String hongbaoId, long amount, int type, int size, String note,
                              String cvsId, long msgId, IWxCallback callback, int groupType) {
        // The conversation and message ids go with the packet; the account's id is added later by
        // request.
        request(account, "create", params("hongbao_id", hongbaoId, "amount", amount, "type", type, "size", size, "note",
                note, "cvs_id", cvsId, "msg_id", msgId, "group_type", groupType), CreateHongbaoResponse.class, callback);
    }

    public void sendHongbaoNotify(Account account, String hongbaoId, IWxCallback callback) {
        // No response type, so success carries no result.
        request(account, "notify", params("hongbao_id", hongbaoId), null, callback);
    }

    public void resendHongbaoMsg(Account account, YWMessage msg, IWxCallback callback) {
        refuse(callback);
    }

    public void queryReceivedHongbaos(Account account, String nextKey, int pageSize, IWxCallback callback) {
        // Paging goes by next_key and page_size; a null nextKey sends no next_key.
        request(account, "received", params("next_key", nextKey, "page_size", pageSize), QueryReceivedHongbaosResponse.class,
                callback);
    }

    public void querySentHongbaos(Account account, String nextKey, int pageSize, IWxCallback callback) {
        request(account, "sent", params("next_key", nextKey, "page_size", pageSize), QuerySentHongbaosResponse.class, callback);
    }

    public void queryHongbaoDetails(Account account, String hongbaoId, int type, String conversationId,
                                    String conversationType, IWxCallback callback) {
        // conversationType is not sent.
        request(account, "detail", params("hongbao_id", hongbaoId, "type", type, "cvs_id", conversationId),
                QueryHongbaoDetailsResponse.class, callback);
    }

    public void leaveHongbaoMessage(Account account, String shortUserId, String hongbaoId, String appKey, String message,
                                    IWxCallback callback) {
        // shortUserId and appKey are not sent.
        request(account, "message", params("hongbao_id", hongbaoId, "message", message), LeaveHongbaoMessageResponse.class,
                callback);
    }

    public void queryHongbaoStatus(Account account, String uniqueId, String userNick, IWxCallback callback) {
        // userNick is not sent; only the unique id and the account's nick go.
        request(account, "status", params("unique_id", uniqueId), QueryHongbaoStatusResponse.class, callback);
    }

    public void tryGetHongbao(Account account, String uniqueId, String userNick, IWxCallback callback) {
        request(account, "grab", params("unique_id", uniqueId), TryGetHongbaoResponse.class, callback);
    }

    public void queryHongbaoConfig(Account account, IWxCallback callback) {
        // Sends only the nick that request adds.
        request(account, "config", params(), QueryHongbaoConfigResponse.class, callback);
    }

    public void checkHongbaoEnabled(Account account, IWxCallback callback) {
        request(account, "enabled", params(), CheckHongbaoEnabledResponse.class, callback);
    }

    public void triggerTrans(Account account, IWxCallback callback) {
        // Refused like every payment-service operation below.
        refuse(callback);
    }

    public void authPassword(Account account, String password, IWxCallback callback) {
        refuse(callback);
    }

    public void getBindSign(Account account, String shortUserId, IWxCallback callback) {
        refuse(callback);
    }

    public void bindAlipay(Account account, String loginSign, IWxCallback callback) {
        refuse(callback);
    }

    public void unbindAlipay(Account account, IWxCallback callback) {
        refuse(callback);
    }

    public void auth(Activity activity, String authInfo, IWxCallback callback) {
        refuse(callback);
    }
}
