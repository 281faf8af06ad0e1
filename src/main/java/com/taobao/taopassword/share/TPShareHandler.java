/*
 * Builds a password-generation request from the input content and runs it as a blocking mtop call
 * on a new thread named after the handler. It turns the mtop reply into a TPPasswordResponse and,
 * on success, stores the password key or url through AppHelper. It then posts the response, with a
 * new TPShareHelper, to the listener on the main thread. The one shared instance keeps no
 * per-request state, so each call runs on its own thread.
 */
package com.taobao.taopassword.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taobao.taopassword.data.TPInputContent;
import com.taobao.taopassword.data.TPPasswordResponse;
import com.taobao.taopassword.helper.AppHelper;
import com.taobao.taopassword.listener.TPShareHelper;
import com.taobao.taopassword.listener.TPShareListener;
import com.taobao.taopassword.request.MtopTaobaoWirelessSharePasswordGenRequest;
import com.taobao.taopassword.type.ShareChannel;
import com.taobao.taopassword.type.TPAction;

import org.json.JSONObject;

import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * Makes a password for a shared page through mtop and hands it, with a {@link TPShareHelper}
 * to share it, to the listener on the main thread.
 */
public class TPShareHandler {
    private static final String TAG = "TPShareHandler";
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final TPShareHandler instance = new TPShareHandler();

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whatever thread the
     * request ran on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TPShareHandler instance() {
        return instance;
    }

    private TPShareHandler() {
    }

    public void generateTaoPassword(final Context context, final TPInputContent content, final TPAction action,
                                    final TPShareListener listener, final String ttid) {
        final MtopTaobaoWirelessSharePasswordGenRequest request = new MtopTaobaoWirelessSharePasswordGenRequest();
        request.bizId = content.bizId;
        request.title = content.title;
        request.content = content.text;
        request.url = content.url;
        request.picUrl = content.picUrl;
        request.passwordType = content.type;
        // Only COPY maps to the copy channel; any other action, or null, is sent as OTHER.
        request.sourceType = action == TPAction.COPY ? ShareChannel.COPY : ShareChannel.OTHER;
        // With no extendParam, extendInfo stays unset rather than holding an empty JSON object.
        if (content.extendParam != null) {
            request.extendInfo = new JSONObject(content.extendParam).toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call blocks until the server answers, which is why it runs off the caller's
                // thread.
                MtopResponse mtopResponse = Mtop.instance(context, ttid).build(request, ttid).syncRequest();
                final TPPasswordResponse response = toResponse(mtopResponse);
                response.inputContent = content;
                // A null errorCode is taken as success; the value stored is the key for "regex"
                // passwords and the url for every other type.
                if (response.errorCode == null) {
                    // Kept so that the checkers know this password for the user's own.
                    AppHelper.set(context, "regex".equals(content.type) ? response.passwordKey : response.passwordUrl);
                }
                // With no listener the password is still generated and stored; only the callback
                // is skipped.
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.didPasswordRequestFinished(new TPShareHelper(), response);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /**
     * A null reply gets a generic error code, and a failed API or missing data gets the server's
     * ret code and message. Otherwise password, content and url are read, and optString with a
     * null fallback leaves absent keys null rather than empty.
     */
    private static TPPasswordResponse toResponse(MtopResponse mtopResponse) {
        TPPasswordResponse response = new TPPasswordResponse();
        if (mtopResponse == null) {
            response.errorCode = "TPShareError_Others";
            return response;
        }
        JSONObject data = mtopResponse.getDataJsonObject();
        if (!mtopResponse.isApiSuccess() || data == null) {
            response.errorCode = mtopResponse.getRetCode();
            response.errorMsg = mtopResponse.getRetMsg();
            Log.i(TAG, "generateTaoPassword failed: " + response.errorCode);
            return response;
        }
        response.passwordKey = data.optString("password", null);
        response.passwordText = data.optString("content", null);
        response.passwordUrl = data.optString("url", null);
        return response;
    }
}
