/*
 * Converts short video messages between MessageItem fields and their JSON text, and uploads a
 * video with its cover. The upload runs on its own thread: the cover goes first, then the video,
 * both through WantuFileChunkUpload with one shared parameter map and one controller. Progress of
 * both uploads is mapped onto a single 0..100 scale. Every result reaches the caller on the main
 * thread through a wrapping callback.
 */
package com.alibaba.util;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.JsonChunkUploadCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.upload.WantuFileChunkUpload;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Short video messages travel as JSON: resource (the video), pic (its cover) with picW and picH,
 * size, duration, service and degrade_text.
 */
public class ShortVideoProtocalProcesser {

    private static final String TAG = "ShortVideoProtocalProcesser";

    /**
     * Fills the item from the JSON in its content and marks it subtype 3. Missing keys give "" or
     * 0. If the content is null or not JSON, the item is left unchanged and only a warning is
     * logged.
     */
    public static void reworkCloudVideoMessage(MessageItem item, List<IMsg> msgs) {
        try {
            JSONObject json = new JSONObject(item.getContent());
            item.setResource(json.optString("resource"));
            item.setPic(json.optString("pic"));
            item.setPicW(json.optInt("picW"));
            item.setPicH(json.optInt("picH"));
            item.setSize(json.optInt("size"));
            item.setDuration(json.optInt("duration"));
            item.setService(json.optString("service"));
            item.setDegrade_text(json.optString("degrade_text"));
            item.setSubType(3);
        } catch (JSONException e) {
            WxLog.w(TAG, "reworkCloudVideoMessage", e);
        } catch (NullPointerException e) {
            WxLog.w(TAG, "reworkCloudVideoMessage: no content");
        }
    }

    /**
     * Anything that is not a video message passes through as its own content. org.json drops a key
     * whose value is put as null, so null fields are absent from the text.
     */
    public static String packTribeShortVideoMessage(IMsg msg) {
        if (!(msg instanceof IVideoMsg)) {
            return msg.getContent();
        }
        IVideoMsg video = (IVideoMsg) msg;
        JSONObject json = new JSONObject();
        try {
            json.put("resource", video.getResource());
            json.put("pic", video.getPic());
            json.put("picW", video.getPicW());
            json.put("picH", video.getPicH());
            json.put("size", video.getSize());
            json.put("duration", video.getDuration());
            json.put("service", video.getService());
            json.put("degrade_text", video.getDegrade_text());
        } catch (JSONException e) {
            WxLog.w(TAG, "packTribeShortVideoMessage", e);
        }
        return json.toString();
    }

    /** whether the media upload service can be reached now */
    public static boolean isWantuThinkNetConnected() {
        return NetworkUtil.isNetworkAvailable(IMChannel.getApplication());
    }

    /**
     * Uploads the cover picture, then the video, in blocks to the block-upload service on a
     * thread of its own. The callback hears on the main thread: progress 0..100 and, on
     * success, a MessageItem (subtype 3) whose resource is the video's url and pic the cover's.
     *
     * @return the handle to pause, resume or cancel the upload
     */
    public static WantuFileChunkUpload.VideoUploadController uploadAndPublishVideo(final String videoPath,
            final String coverPath, final String title, IWxCallback callback) {
        // The same controller is handed to both uploads, so a pause or cancel from the caller
        // reaches whichever one is running, and fail() reads its cancel state.
        final WantuFileChunkUpload.VideoUploadController controller = new WantuFileChunkUpload.VideoUploadController();
        // The caller may pass null; the wrapper checks for null only when it delivers each call.
        final IWxCallback mainCallback = onMainThread(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = HttpChannel.getFileChunkUploadDomain() + "upload";
                Map<String, String> params = new HashMap<String, String>();
                params.put("biztype", "video");
                if (title != null) {
                    params.put("title", title);
                }
                // Holds the offset and span of the overall percentage for the current stage. It is
                // an array so that the anonymous callback sees the values changed at 237. The
                // cover maps onto 0..10: 50 becomes 0 + 50*10/100 = 5. The video maps onto
                // 10..100: 50 becomes 10 + 50*90/100 = 55. The division is integer.
                final int[] base = {0, 10};
                // The stage callback only relays progress; each upload's outcome is read from what
                // upload returns, and a null from parse counts as failure.
                IWxCallback stage = new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                    }

                    @Override
                    public void onError(int code, String info) {
                    }

                    @Override
                    public void onProgress(int progress) {
                        mainCallback.onProgress(base[0] + progress * base[1] / 100);
                    }
                };
                // The cover is optional: with no path, or a path that is not a file, it is skipped
                // and the message's pic stays null.
                String coverUrl = null;
                File cover = coverPath == null ? null : new File(coverPath);
                if (cover != null && cover.isFile()) {
                    // The map is shared with the video upload, which overwrites usage at 240, so
                    // the cover must be sent before that line.
                    params.put("usage", "cover");
                    MessageItem coverItem = JsonChunkUploadCallback.parse(
                            WantuFileChunkUpload.upload(url, params, cover, null, controller, stage));
                    if (coverItem == null) {
                        fail(controller, mainCallback, "cover upload failed");
                        return;
                    }
                    coverUrl = coverItem.getContent();
                }
                // After the cover, or at once when there is none, progress continues from 10.
                base[0] = 10;
                base[1] = 90;
                File video = new File(videoPath);
                params.put("usage", "video");
                MessageItem videoItem = JsonChunkUploadCallback.parse(
                        WantuFileChunkUpload.upload(url, params, video, null, controller, stage));
                if (videoItem == null) {
                    fail(controller, mainCallback, "video upload failed");
                    return;
                }
                MessageItem item = new MessageItem();
                item.setSubType(3);
                item.setResource(videoItem.getContent());
                item.setPic(coverUrl);
                item.setSize((int) video.length());
                item.setService("video");
                // Content repeats the video's URL, the same value as resource.
                item.setContent(videoItem.getContent());
                // Progress is set to 100 explicitly before success is reported.
                mainCallback.onProgress(100);
                mainCallback.onSuccess(item);
            }
        }, "video-upload").start();
        // Returned at once while the thread runs, so the caller can control the upload from the
        // start.
        return controller;
    }

    /**
     * A failure after cancel is reported as ERR_CANCELED with the text "canceled"; any other
     * failure is reported as ERR_NET with the given text.
     */
    private static void fail(WantuFileChunkUpload.VideoUploadController controller, IWxCallback callback, String info) {
        if (controller.isCanceled()) {
            callback.onError(WantuFileChunkUpload.ERR_CANCELED, "canceled");
        } else {
            callback.onError(WantuFileChunkUpload.ERR_NET, info);
        }
    }

    /** a callback that hands everything to callback on the main thread */
    private static IWxCallback onMainThread(final IWxCallback callback) {
        // All three callbacks post through this one main-looper handler, so they arrive in the
        // order they were called.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new IWxCallback() {
            @Override
            public void onSuccess(final Object... result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onError(final int code, final String info) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(code, info);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onProgress(progress);
                        }
                    }
                });
            }
        };
    }
}
