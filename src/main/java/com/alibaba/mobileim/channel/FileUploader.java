package com.alibaba.mobileim.channel;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.JsonChunkUploadCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the local file of a message (its content is the file's path) to the block-upload
 * service for a business; the callback gets a MessageItem whose content is the file's url.
 */
public class FileUploader {

    private static final String TAG = "FileUploader";
    private static final FileUploader sInstance = new FileUploader();

    public static FileUploader getInstance() {
        return sInstance;
    }

    /**
     * @param bizType  the business the file is for (e.g. "cnalibizdese")
     * @param original true to keep the picture as it is (the server does not scale it)
     */
    public void uploadFile(final EgoAccount account, final String bizType, final IMsg msg, final boolean original,
                           final IWxCallback callback) {
        final String path = msg == null ? null : msg.getContent();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            WxLog.w(TAG, "no local file " + path);
            if (callback != null) {
                callback.onError(1002, "file not found");
            }
            return;
        }
        WXThreadPoolMgr.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("biztype", bizType);
                params.put("subType", String.valueOf(msg.getSubType()));
                params.put("original", original ? "1" : "0");
                HttpChannel.getInstance().syncChunkUploadFile(account, null, params, new File(path), null,
                        new JsonChunkUploadCallback(callback));
            }
        });
    }
}
