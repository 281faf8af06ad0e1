/*
 * Drives the short-video feature of a chat reply bar. addShortVideoItemToReplyBar decides whether
 * the video entry is added to the bar. onShortVideoReplyBarItemClick logs the tap, checks storage
 * and starts the recorder. dealWithShortVideoRecordResult checks the recorder's result Intent and
 * passes it to buildWxShortVideoMessage before handing the message to the reply listener.
 * onClickShortVideoItem opens a player for a tapped video message. All members are static, and the
 * only state written is the boolean preference set on click.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType.WxConversationType;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.ui.chat.widget.IWxChattingReply;
import com.alibaba.util.CommitManager;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShortVideoWxAndroidProcesser extends ShortVideoCoreProcesser {

    public static final String S_FOR_PUBLISH_QUALITY = "low";
    /**
     * Durations are in milliseconds, so 1000 * 60 * 3 gives 180,000 ms, which is three minutes.
     */
    public static final int S_FOR_PUBLISH_MAX_DURATION = 1000 * 60 * 3;
    /**
     * 1000 * 10 gives 10,000 ms.
     */
    public static final int S_FOR_PUBLISH_MIN_DURATION = 1000 * 10;//10秒
    public static final String S_FOR_S_FOR_SEND_VIDEO_QUALITY = "low";
    /**
     * 1000 * 15 gives 15,000 ms, which is fifteen seconds.
     */
    public static final int S_FOR_S_FOR_SEND_VIDEO_MAX_DURATION = 1000 * 15;
    public static final int S_FOR_S_FOR_SEND_VIDEO_MIN_DURATION = 1000 * 3;//3秒

    /**
     * The click name depends on the conversation type, and every type gets exactly one click
     * record. Free space is checked on the calling thread. The file check runs on a pool thread,
     * and its outcome is posted to handler, so the recorder launch or the failure toast runs on
     * that handler's thread. reply.onPrepareMsg(3) is called right after scheduling, without
     * waiting for the file check.
     */
    public static void onShortVideoReplyBarItemClick(final IWxChattingReply reply, final Activity context, final Fragment mFragment, final Handler handler, int conversationType) {

        if (conversationType == WxConversationType.P2P.getValue()
                || conversationType == WxConversationType.SHOP.getValue()
                || conversationType == WxConversationType.Public.getValue()) {
            CommitManager.commitClick(CommitManager.getActivityPageName(context),
                    "Button_Shortvideo");
        } else if (conversationType == WxConversationType.Tribe.getValue()) {
            CommitManager.commitClick(CommitManager.getActivityPageName(context),
                    "Button_Shortvideo_Tribe");
        } else {
            // Any other conversation type also logs "Button_Shortvideo", once.
            CommitManager.commitClick(CommitManager.getActivityPageName(context),
                    "Button_Shortvideo");
        }

        // The flag is only ever set to true here, so once the first tap has happened it stays
        // true; reading it first skips a needless write.
        if (!IMPrefsTools.getBooleanPrefs(context, "ShortVideoIsOldPref")) {
            IMPrefsTools.setBooleanPrefs(context, "ShortVideoIsOldPref", true);
        }

        // 判断可用空间是否已满
        long sdFreeSize = IMUtil.getSDFreeSize();
        // Only a result of 0 or 1 blocks recording; a negative result such as -1 is not treated as
        // full and falls through to the recording path.
        if (sdFreeSize >= 0 && sdFreeSize < 2) {
            IMNotificationUtils.getInstance().showToast(
                    R.string.aliwx_no_enough_sdcard_size,
                    context);
        } else {
            // Creating the file is moved off the calling thread, and its result is captured as a
            // final local so the posted runnable can read it.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                @Override
                public void run() {
                    // 判断录制视频文件是否可以创建
                    final File imageTempFile = FileTools
                            .createImageFile(StorageConstant
                                    .getRootPath());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // A null file means nothing could be created under the storage root,
                            // so the recorder is not started.
                            if (imageTempFile != null) {
                                IMMediaTools.startShortVideoActivity(context, mFragment, 18, 102, null, 0, 0);
                            } else {
                                Toast.makeText(context, R.string.aliwx_record_video_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            reply.onPrepareMsg(3);
        }
    }

    /**
     * canSend starts true, so for any app id other than 2 the entry is always added. Under app id
     * 2, P2P, SHOP and Public conversations always get it. Tribe gets it only when the
     * EnableTribeSendShortVideo preference is true, and that preference defaults to false. Any
     * other type never gets it. Example: app id 2, a Tribe conversation and an unset preference
     * give canSend false, so listItem is left unchanged.
     */
    public static void addShortVideoItemToReplyBar(int conversationType, Activity activity, ArrayList<HashMap<String, Object>> listItem) {
        boolean canSend = true;
        if (IMChannel.getAppId() == 2) {
            boolean enableTribeSendShortVideo = IMPrefsTools.getBooleanPrefs(activity, "EnableTribeSendShortVideo", false);
            if (conversationType == WxConversationType.P2P.getValue()
                    || conversationType == WxConversationType.SHOP.getValue()
                    || conversationType == WxConversationType.Public.getValue()) {
                canSend = true;
            } else if (conversationType == WxConversationType.Tribe.getValue()) {
                if (enableTribeSendShortVideo) {
                    canSend = true;
                } else {
                    canSend = false;
                }
            } else {
                canSend = false;
            }
        }

        if (canSend) {
            // Each entry is a map with an image resource, a label and an id, appended at the end
            // of listItem.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.aliwx_reply_bar_shortvideo);
            map.put("ItemText", activity.getString(R.string.aliwx_reply_bar_video));
            map.put("id", 9);
            listItem.add(map);
        }
    }

    /**
     * The reply bar window is hidden first, even when data is null, in which case nothing else
     * happens. The checks run in this order: video path, then thumbnail path (each must be
     * non-empty and an existing regular file), then duration, size, width and height (each must be
     * non-zero). The first check that fails shows the file-read-error toast on the application
     * context and returns without sending. Example: with a valid path and thumbnail and a duration
     * of 5000 but no videoSize extra, getIntExtra returns 0, so the toast is shown.
     */
    public static void dealWithShortVideoRecordResult(Intent data, ChattingReplayBar replyBar, Activity activity, IWxChattingReply replyBarListenter) {
        replyBar.hideWindow();
        if (data != null) {
            String filePath = data.getStringExtra("videoPath");
            if (TextUtils.isEmpty(filePath) || !(new File(filePath)).isFile()) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            String thumbPath = data.getStringExtra("framePicPath");
            if (TextUtils.isEmpty(thumbPath) || !(new File(thumbPath)).isFile()) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }

            int videoDuration = data.getIntExtra("videoDuration", 0);
            if (videoDuration == 0) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }

            int videoFileSize = data.getIntExtra("videoSize", 0);
            if (videoFileSize == 0) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }

            int videoWidth = data.getIntExtra("framePicWidth", 0);
            if (videoWidth == 0) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }

            int videoHeight = data.getIntExtra("framePicHeight", 0);
            if (videoHeight == 0) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }

            // This is reached only when all six checks pass.
            replyBarListenter.sendMessage(buildWxShortVideoMessage(
                    filePath, thumbPath, videoDuration,
                    videoFileSize, videoWidth, videoHeight));
        }
    }

    /**
     * Builds a new Message with a fresh UUID id and subtype 3, using the local video path as
     * content and the thumbnail path as the picture, with mime type "mp4". The numeric arguments
     * are stored as given and are not validated here.
     */
    public static IMessage buildWxShortVideoMessage(
            String filePath, String thumbPath, int videoDuration,
            int videoFileSize, int videoWidth, int videoHeight) {
        Message message = new Message();
        message.setMsgId(WXUtil.getUUID());
        message.setSubType(3);
        message.setContent(filePath);
        message.setPic(thumbPath);
        message.setFileSize(videoFileSize);
        message.setMimeType("mp4");
        message.setPlayTime(videoDuration);
        message.setWidth(videoWidth);
        message.setHeight(videoHeight);
        return message;
    }

    /**
     * The play click is logged and the keyboard hidden on every call. Only messages of subtype 3,
     * the subtype buildWxShortVideoMessage sets, open a player. The player is opened through an
     * ACTION_VIEW intent on a fixed web address, carrying the video path, preview image, size and
     * message id as extras.
     */
    public static void onClickShortVideoItem(Message msg, IChattingDetailView chattingDetailView, Activity activity) {
        CommitManager.commitClick(
                CommitManager.getActivityPageName(activity), "Video_Play");
        chattingDetailView.hidKeyBoard();

        if (msg.getSubType() == 3) {
            Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("videoPath", msg.getContent());
            intent.putExtra("framePicPath", msg.getImagePreUrl());
            intent.putExtra("videoSize", msg.getFileSize());
            intent.putExtra("msgId", msg.getMsgId());

            PackageManager pm = activity.getPackageManager();
            // Resolving and starting the intent is left to Nav, which is given the package
            // manager.
            Nav.startActivityWithUri(activity, pm, intent, 0);
        }
    }

}
