/*
 * Uploads a local file to the chunked upload service for "faceroaming" use, and uploads a list of
 * files by calling the single-file upload once per path. For one file, it checks the network and
 * then the file, builds a request map whose "args" entry is a JSON string describing the file, and
 * passes file, map and a retrying chunk callback to HttpChannel. The caller's IWxCallback receives
 * the outcome through a JsonChunkUploadCallback. The list variant merges the per-file callbacks
 * into one caller callback and collects each result's content into a list the caller supplies.
 */
package com.alibaba.mobileim.roam.upload;

import android.support.annotation.WorkerThread;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.JsonChunkUploadCallback;
import com.alibaba.mobileim.channel.http.UploadChunkFileCallbackWithRetry;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.upload.UploadDatabasePosition;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.wxlib.util.Base64Util;
import com.alibaba.wxlib.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>文件上传器</p>
 */
public class Uploader {

    private static final String TAG = "Uploader";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static Uploader instance = new Uploader();

    public static Uploader getInstance() {
        return instance;
    }

    /**
     * 上传路径path对应的文件
     */
    @WorkerThread
    public void upload(Account account, String path, final IWxCallback wxCallback) {
        WxLog.d(TAG, "upload() called with: " + "account = [" + account + "], path = [" + path + "], wxCallback = [" + wxCallback + "]");

        // The network is checked before anything else, so with no connection the callback gets
        // code 1000 even if the path does not exist.
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            wxCallback.onError(1000, "\u7f51\u7edc\u65e0\u8fde\u63a5");
            return;
        }
        UploadDatabasePosition uploadDatabasePosition = new UploadDatabasePosition(IMChannel.getApplication(), account.getLid());

        Map<String, String> requestParam = new HashMap<>();
        // The encoded ego id is also used below as both from_id and to_id.
        requestParam.put("uid", Base64Util.fetchEcodeLongUserId(account.getWXContext().getEgoId()));
        requestParam.put("biztype", "WX_S");

        File file = new File(path);
        // A missing file is reported with code 1002 before any JSON is built.
        if (!file.exists()) {
            wxCallback.onError(1002, "\u4e0a\u4f20\u7684\u6587\u4ef6\u4e0d\u5b58\u5728");
            return;
        }
        JSONObject args = new JSONObject();
        String fileSuffix;
        try {
            try {
                fileSuffix = ImageUtils.getFileSuffix(path);
                args.put("suffix", fileSuffix);
            } catch (IOException e) {
                // When the suffix cannot be read, "jpg" is used instead.
                fileSuffix = "jpg";
                args.put("suffix", fileSuffix);
            }
            args.put("type", 1);
            args.put("size", file.length());
            args.put("from_id", Base64Util.fetchEcodeLongUserId(account.getWXContext().getEgoId()));
            args.put("to_id", Base64Util.fetchEcodeLongUserId(account.getWXContext().getEgoId()));
        } catch (JSONException e) {
            e.printStackTrace();
            wxCallback.onError(0, "upload fail");
            return;
        }
        requestParam.put("args", args.toString());
        requestParam.put("usage", "faceroaming");
        // The retry callback holds the same file, request map and position store as the call
        // below.
        UploadChunkFileCallbackWithRetry uploadChunkFileCallbackWithRetry = new UploadChunkFileCallbackWithRetry(account.getWXContext(), HttpChannel.getFileChunkUploadDomain(), file, requestParam, uploadDatabasePosition, new JsonChunkUploadCallback(wxCallback));
        // The target URL comes from the "roam.upload.url" system property, with a built-in default
        // when that property is unset.
        HttpChannel.getInstance().syncChunkUploadFile(account.getWXContext(), System.getProperty("roam.upload.url", "https://upload.example/ul"), requestParam, file, uploadDatabasePosition, uploadChunkFileCallbackWithRetry);
    }


    /**
     * 上传路径path对应的文件列表。
     */
    @WorkerThread
    public void upload(final Account account, ArrayList<String> list, final IWxCallback wxCallback, final ArrayList<String> res) {
        WxLog.d(TAG, "upload() called with: " + "account = [" + account + "], list = [" + list + "], wxCallback = [" + wxCallback + "], res = [" + res + "]");
        if (!NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
            wxCallback.onError(1000, "\u7f51\u7edc\u65e0\u8fde\u63a5");
            return;
        }

        // Paths are uploaded in list order through the single-file method, each with its own
        // callback; an empty list makes no call, so wxCallback is never invoked.
        final int len = list.size();
        // A one-element array lets the anonymous callbacks share and change the flag, because
        // captured locals must be final.
        final boolean[] failed = {false};
        for (int i = 0; i < len; i++) {
            final int finalI = i;
            upload(account, list.get(i), new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // The first result is cast to MessageItem, and its content is appended to res,
                    // the caller's list.
                    MessageItem messageItem  = (MessageItem) result[0];
                    res.add((messageItem).getContent());
                    // Success is reported once, from the callback for the last index, with
                    // everything collected in res so far, unless an earlier path failed.
                    if (finalI == (len - 1) && !failed[0]) {
                        wxCallback.onSuccess(res);
                    }
                }

                @Override
                public void onError(int errCode, String description) {
                    // Only the first error reaches wxCallback, and the flag also blocks the final
                    // success report. Example: with three paths, if the second fails, wxCallback
                    // gets one onError and no onSuccess.
                    if (failed[0]) {
                        return;
                    }
                    failed[0] = true;
                    wxCallback.onError(errCode, description);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }

    }
}
