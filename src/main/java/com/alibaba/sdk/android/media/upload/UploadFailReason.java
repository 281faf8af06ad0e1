/*
 * Decides whether an upload failure can be recovered by refreshing the SDK-managed token. A status
 * of 400 whose JSON body reports InvalidToken removes the namespace's entry from SidTokenManager
 * and then defers to SidTokenManager.check.
 */
package com.alibaba.sdk.android.media.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.MediaLog;

import org.json.JSONObject;

final class UploadFailReason extends FailReason {

    public final static UploadFailReason UNKNOWN = new UploadFailReason(" unknown error");

    public UploadFailReason() {

    }

    public UploadFailReason(String msg) {
        super(msg);
    }

    public UploadFailReason(int netStatusCode, String msg) {
        super(netStatusCode, msg);
    }

    /**
     * Only tasks with neither a token generator nor an explicit token qualify; every other failure
     * returns false without touching SidTokenManager.
     */
    public boolean checkFail(UploadTaskImpl upload) {
        if (400 == code && "InvalidToken".equals(getNetFailMessage())) {
            /**
             * token invalid
             */
            if (upload.mEngine.mTokenGenerator == null && upload.token == null) {
                /**
                 * 没有设置 token参数,sdk 自动获取token
                 */
                SidTokenManager.remove(upload.namespace);
                return SidTokenManager.check(upload);
            }
        }
        return false;

    }

    /**
     * Parses the failure text as JSON and reads its message field; empty text, invalid JSON or a
     * missing field give null, and parse errors are logged.
     */
    private String getNetFailMessage() {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject != null) {
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            MediaLog.printStack(e);
        }
        return null;
    }

}
