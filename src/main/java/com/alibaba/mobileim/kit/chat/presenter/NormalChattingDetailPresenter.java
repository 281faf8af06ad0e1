/*
 * Sends the messages that the chat input bar produces and reports the local user's typing state to
 * the peer. Image and album sends run on a pool thread. There each path is checked and measured,
 * then either downscaled into a new JPEG file when asked or built into a short video with a saved
 * preview frame. postSend hands the built messages back to the handler thread, where sendMessage
 * sends each one and ends the typing state. mInputStatusType holds the last reported state; the
 * delayed mClearInputStatus runnable or stopPrepareMsg clears it, and onDestroy cancels that
 * runnable.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊、群聊界面的presenter：发送输入栏产生的消息（文字、图片、视频），上报输入状态
 */
public class NormalChattingDetailPresenter extends ChattingDetailPresenter {

    private static final String TAG = "NormalChattingDetailPresenter";
    /**
     * 压缩后图片的最大边长
     */
    private static final int MAX_IMAGE_SIDE = 1280;
    /**
     * Delay in milliseconds before a text or picture typing state is forgotten locally; after it,
     * the same state may be sent again, and no stop notice goes out.
     */
    private static final long CLEAR_INPUT_STATUS_INTERVAL = 30 * 1000;

    /**
     * -1 means no typing state is reported; otherwise it holds the last type accepted by
     * onPrepareMsg, which is 0, 1 or 2.
     */
    private int mInputStatusType = -1;

    /**
     * Runs on handler after the interval and resets only the local field, so the next onPrepareMsg
     * of the same type sends again.
     */
    private final Runnable mClearInputStatus = new Runnable() {
        @Override
        public void run() {
            mInputStatusType = -1;
        }
    };

    public NormalChattingDetailPresenter(Activity context, Fragment fragment, Bundle bundle, View parentView,
                                         IChattingDetailView view, BaseAdvice baseAdvice, BaseAdvice baseAdviceUI,
                                         BaseAdvice baseAdviceOperation, String longUserId, String pageName) {
        super(context, fragment, bundle, parentView, view, baseAdvice, baseAdviceUI, baseAdviceOperation, longUserId, pageName);
    }

    public YWConversation getConversation() {
        return mConversation;
    }

    /**
     * 输入栏"+"上的新功能提示：扩展区的新功能（视频通话、红包等）只在单聊和群聊里有
     */
    public boolean needNewFuncNotify() {
        // No conversation, or the my-computer conversation, never gets the hint.
        if (mIsMyComputerConv || mConversation == null) {
            return false;
        }
        YWConversationType type = mConversation.getConversationType();
        return type == YWConversationType.P2P || type == YWConversationType.Tribe;
    }

    public void onItemLongClick(int position, View view) {
        showOnItemLongClickDialog(position, null, view);
    }

    public void sendMessage(YWMessage message) {
        if (message == null || mConversation == null) {
            return;
        }
        sendMsg(message);
        // Sending a message ends any reported typing state; stopPrepareMsg does nothing when no
        // state is pending.
        stopPrepareMsg(message.getSubType());
    }

    /**
     * 告诉对方正在输入：0文字，1图片，2语音。同类状态30秒内只发一次，群和其他会话不发
     */
    public void onPrepareMsg(int type) {
        // Only a Conversation instance can send input status. A repeat of the current type is
        // dropped, so typing many characters sends one text state.
        if (!(mConversation instanceof Conversation) || type == mInputStatusType) {
            return;
        }
        WXType.WXInpuState state;
        if (type == 0) {
            state = WXType.WXInpuState.inputText;
        } else if (type == 1) {
            state = WXType.WXInpuState.inputPicture;
        } else if (type == 2) {
            state = WXType.WXInpuState.inputAudio;
        } else {
            // Unknown types are ignored and the stored state is left as it was.
            return;
        }
        mInputStatusType = type;
        ((Conversation) mConversation).sendInputStatus(state);
        // Cancels the previous reset so the 30 second window restarts from this report.
        handler.removeCallbacks(mClearInputStatus);
        // The audio state gets no reset timer and stays until stopPrepareMsg runs or a different
        // type replaces it.
        if (type != 2) {
            handler.postDelayed(mClearInputStatus, CLEAR_INPUT_STATUS_INTERVAL);
        }
        WxLog.d(TAG, "onPrepareMsg" + type);
    }

    public void stopPrepareMsg(int type) {
        // Returning when no state is pending keeps sendMessage from sending a stop notice after
        // every message.
        if (mInputStatusType == -1 || !(mConversation instanceof Conversation)) {
            return;
        }
        mInputStatusType = -1;
        handler.removeCallbacks(mClearInputStatus);
        ((Conversation) mConversation).sendInputStatus(WXType.WXInpuState.inputStop);
    }

    public void sendMultiImageMsg(ArrayList<String> paths, boolean needCompress, YWEnum.MessageShowType showType) {
        // A null source skips the click statistic.
        sendMultiImageMsg(paths, needCompress, showType, null);
    }

    /**
     * 图片在后台线程里读尺寸、按需压缩，再逐张发送
     *
     * @param from 统计用的来源，如"Expression"
     */
    public void sendMultiImageMsg(final ArrayList<String> paths, final boolean needCompress,
                                  final YWEnum.MessageShowType showType, final String from) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(from)) {
            UTWrapper.controlClick(mPageName, "Send_" + from);
        }
        // Decoding and compressing run off the handler thread; the messages are collected first
        // and then sent together through postSend.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final List<YWMessage> messages = new ArrayList<YWMessage>();
                for (String path : paths) {
                    // Null covers an empty path, a missing file and a file that cannot be decoded
                    // as an image; such a path is dropped and only counted for the toast.
                    YWMessage message = createImageMessage(path, needCompress);
                    if (message != null) {
                        ((Message) message).setShowType(showType);
                        messages.add(message);
                    }
                }
                // total is the input count rather than the built count, so any dropped path
                // triggers the read-error toast.
                postSend(messages, paths.size());
            }
        });
    }

    /**
     * 相册里选的图片和视频，视频以短视频消息发送
     */
    public void sendMultiImageAndVideoMsg(final ArrayList<String> paths, final boolean needCompress) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                final List<YWMessage> messages = new ArrayList<YWMessage>();
                for (String path : paths) {
                    // The video choice rests on the file extension alone.
                    YWMessage message = isVideo(path) ? createVideoMessage(path) : createImageMessage(path, needCompress);
                    if (message != null) {
                        messages.add(message);
                    }
                }
                postSend(messages, paths.size());
            }
        });
    }

    private void postSend(final List<YWMessage> messages, final int total) {
        // Both the toast and the sends run on handler, in the order of the input paths.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: 3 paths with one unreadable file give 2 messages against a total of 3,
                // so the toast shows once and the other two messages are still sent.
                if (messages.size() < total) {
                    IMNotificationUtils.getInstance().showToast(com.alibaba.sdk.android.R.string.aliwx_file_read_err, context);
                }
                for (YWMessage message : messages) {
                    sendMessage(message);
                }
            }
        });
    }

    private static boolean isVideo(String path) {
        // Lower-casing makes the match case-insensitive, so "clip.MP4" counts as a video; a null
        // path becomes empty and goes down the image branch.
        String lower = path == null ? "" : path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov");
    }

    private YWMessage createImageMessage(String path, boolean needCompress) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width, height and MIME type without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file the decoder cannot parse leaves no positive size and yields null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // "image/png" becomes "png"; an unknown MIME type defaults to "jpg".
        String mimeType = options.outMimeType == null ? "jpg" : options.outMimeType.replace("image/", "");
        // GIFs are sent as the original file and are never compressed.
        if ("gif".equals(mimeType)) {
            return YWMessageChannel.createGifImageMessage(path, path, options.outWidth, options.outHeight,
                    (int) new File(path).length());
        }
        String sendPath = path;
        int width = options.outWidth;
        int height = options.outHeight;
        // Compression happens only when requested and the longer side exceeds 1280; otherwise the
        // original file and sizes are sent.
        if (needCompress && Math.max(width, height) > MAX_IMAGE_SIDE) {
            int sample = 1;
            // Picks the largest power of two that keeps the longer side at least 1280. Example:
            // for 5000 px, 5000/2 = 2500 passes, so sample becomes 2; 5000/4 = 1250 fails, so the
            // loop stops and the image decodes at about 2500 px.
            while (Math.max(width, height) / (sample * 2) >= MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, decode);
            if (bitmap != null) {
                // Exact resize to 1280 on the longer side: 2500x1875 times 0.512 gives 1280x960.
                // Capping at 1 keeps a decoded image that is already small from being enlarged.
                float scale = Math.min(1f, MAX_IMAGE_SIDE / (float) Math.max(bitmap.getWidth(), bitmap.getHeight()));
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                File out = new File(StorageConstant.getFilePath(), "img_" + System.currentTimeMillis() + ".jpg");
                // If the JPEG write fails, the original path, sizes and MIME type are sent
                // unchanged.
                if (saveJpeg(scaled, out)) {
                    sendPath = out.getAbsolutePath();
                    width = scaled.getWidth();
                    height = scaled.getHeight();
                    mimeType = "jpg";
                }
            }
        }
        // The size is read from the file that is actually sent, so it matches any re-encoded copy.
        return YWMessageChannel.createImageMessage(sendPath, sendPath, width, height, (int) new File(sendPath).length(), mimeType);
    }

    private YWMessage createVideoMessage(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Without a preview frame the video is skipped, and postSend counts it as a read
            // error.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            File framePic = new File(StorageConstant.getFilePath(), "frame_" + System.currentTimeMillis() + ".jpg");
            if (!saveJpeg(frame, framePic)) {
                return null;
            }
            // Converts the millisecond duration to whole seconds, truncating: "65432" gives 65,
            // and a missing duration gives 0.
            int seconds = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
            return YWMessageChannel.createShortVideoMessage(path, framePic.getAbsolutePath(), seconds,
                    (int) new File(path).length(), frame.getWidth(), frame.getHeight(), true);
        } catch (RuntimeException e) {
            WxLog.w(TAG, "createVideoMessage " + e);
            return null;
        } finally {
            // release runs on every return path, and its own failure is swallowed so it cannot
            // replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static boolean saveJpeg(Bitmap bitmap, File out) {
        FileOutputStream stream = null;
        try {
            // Creates the storage folder before the stream is opened.
            out.getParentFile().mkdirs();
            stream = new FileOutputStream(out);
            // JPEG quality is 85; the boolean from compress is the success result.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
        } catch (Exception e) {
            // Any failure is reported as false, so callers fall back to the original file or skip
            // the message.
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending reset so it cannot run after the presenter is destroyed.
        handler.removeCallbacks(mClearInputStatus);
    }
}
