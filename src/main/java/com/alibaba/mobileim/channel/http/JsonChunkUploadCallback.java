package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the upload server's JSON answer to the last block of a file ({"url":...}, optionally
 * inside "data") into a {@link MessageItem} whose content is the file's url, for the
 * callback it wraps. Progress and errors pass through.
 */
public class JsonChunkUploadCallback implements IWxCallback {

    private static final String TAG = "JsonChunkUploadCallback";

    private final IWxCallback mCallback;

    public JsonChunkUploadCallback(IWxCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSuccess(Object... result) {
        if (mCallback == null) {
            return;
        }
        String answer = result != null && result.length > 0 && result[0] != null ? String.valueOf(result[0]) : null;
        MessageItem item = parse(answer);
        if (item == null) {
            mCallback.onError(1004, "no url in answer");
        } else {
            mCallback.onSuccess(item);
        }
    }

    /** the uploaded file as a message item, or null when the answer holds no url */
    public static MessageItem parse(String answer) {
        if (answer == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                json = data;
            }
            String url = json.optString("url");
            if (url.length() == 0) {
                return null;
            }
            MessageItem item = new MessageItem();
            item.setContent(url);
            item.setPreviewUrl(json.optString("previewUrl", url));
            if (json.has("size")) {
                item.setFileSize(json.optInt("size"));
            }
            return item;
        } catch (JSONException e) {
            WxLog.w(TAG, "bad answer " + answer, e);
            return null;
        }
    }

    @Override
    public void onError(int code, String info) {
        if (mCallback != null) {
            mCallback.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if (mCallback != null) {
            mCallback.onProgress(progress);
        }
    }
}
