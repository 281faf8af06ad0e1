/*
 * Sends P2P, tribe, room and multi-target messages through the socket channel, first uploading the
 * local file of a picture, voice or video message over HTTP. Each public send method wraps its
 * socket call in a Sender and hands it to uploadThenSend. That method either runs the Sender at
 * once, or runs it only after the upload succeeds and the message has been rewritten to hold the
 * returned URL. Upload errors and progress go to the caller's callback, and after an upload error
 * the message is not sent.
 */
package com.alibaba.mobileim.channel.helper;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IImageMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.upload.ChunkPosition;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Set;

/**
 * Sends messages: a picture, voice or video whose content is still a local file is uploaded
 * first, and the message then carries the file's URL.
 */
public class WXMsgSendHandler {

    private static final String TAG = "WXMsgSendHandler";

    /**
     * Image messages whose local content is replaced after upload; the content and the preview
     * both get the same URL.
     */
    public interface ISendImageMsg extends IImageMsg {
        void setContent(String url);

        void setPreviewUrl(String url);
    }

    public interface ISendAudioMsg extends IAudioMsg {
        void setContent(String url);
    }

    /**
     * Video messages keep their file in the resource rather than the content, so only setResource
     * is changed after the upload.
     */
    public interface ISendVideoMsg extends IVideoMsg {
        void setResource(String url);

        void setPic(String pic);

        void setSubType(int subType);

        long getID();
    }

    /**
     * The deferred socket send, run once the message holds a remote URL, or at once when no upload
     * is needed.
     */
    private interface Sender {
        void send();
    }

    /**
     * True only for a non-empty path that does not begin with "http" (so "https" links are
     * excluded too) and that names an existing regular file; a path to a missing file counts as
     * remote, and the message is sent unchanged.
     */
    private static boolean isLocal(String path) {
        return !TextUtils.isEmpty(path) && !path.startsWith("http") && new File(path).isFile();
    }

    /**
     * Uploads the message's local file (if any), stores the URL in the message and then sends.
     */
    private static void uploadThenSend(EgoAccount account, final IMsg msg, final IWxCallback callback, final Sender sender) {
        // Videos carry their file in the resource, every other message in its content.
        final String path = msg instanceof ISendVideoMsg ? ((ISendVideoMsg) msg).getResource() : msg.getContent();
        // Messages of any other kind, or whose path is not a local file, skip the upload.
        if (!(msg instanceof ISendImageMsg || msg instanceof ISendAudioMsg || msg instanceof ISendVideoMsg) || !isLocal(path)) {
            sender.send();
            return;
        }
        HttpChannel.getInstance().uploadFile(account, path, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                String url = url(result);
                // An answer without a usable URL goes to this callback's own onError, so it is
                // logged, the caller hears code -1 and the message is not sent.
                if (TextUtils.isEmpty(url)) {
                    onError(-1, "upload gave no url");
                    return;
                }
                if (msg instanceof ISendImageMsg) {
                    ((ISendImageMsg) msg).setContent(url);
                    ((ISendImageMsg) msg).setPreviewUrl(url);
                } else if (msg instanceof ISendAudioMsg) {
                    ((ISendAudioMsg) msg).setContent(url);
                } else {
                    ((ISendVideoMsg) msg).setResource(url);
                }
                // Sent only now, so the socket message carries the uploaded URL instead of the
                // local path.
                sender.send();
            }

            @Override
            public void onError(int code, String info) {
                WxLog.w(TAG, "upload " + path + " failed " + code + " " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        }, null);
    }

    private static String url(Object... result) {
        if (result == null || result.length == 0 || result[0] == null) {
            return null;
        }
        String text = String.valueOf(result[0]);
        try {
            JSONObject json = new JSONObject(text);
            return json.optString("url", json.optString("uri"));
        } catch (JSONException e) {
            return text.startsWith("http") ? text : null;
        }
    }

    public static void sendP2PMessage(final EgoAccount account, final IWxCallback callback, final IMsg msg,
                                      final String targetId, final int timeout) {
        uploadThenSend(account, msg, callback, new Sender() {
            @Override
            public void send() {
                SocketChannel.getInstance().sendP2PMessage(account, callback, msg, targetId, timeout);
            }
        });
    }

    public static void sendTribeMessage(final EgoAccount account, final IWxCallback callback, final IMsg msg,
                                        final long tribeId, final int timeout) {
        uploadThenSend(account, msg, callback, new Sender() {
            @Override
            public void send() {
                SocketChannel.getInstance().sendTribeMessage(account, callback, tribeId, msg, timeout);
            }
        });
    }

    public static void sendP2PChunkMessage(EgoAccount account, ChunkPosition position, IWxCallback callback, IMsg msg,
                                           String targetId, int timeout) {
        // Goes through the same upload-then-send path as sendP2PMessage.
        sendP2PMessage(account, callback, msg, targetId, timeout);
    }

    public static void sendTribeChunkMessage(EgoAccount account, ChunkPosition position, IWxCallback callback, IMsg msg,
                                             long tribeId, int timeout) {
        sendTribeMessage(account, callback, msg, tribeId, timeout);
    }

    public static void sendRoomChunkMessage(final EgoAccount account, ChunkPosition position, final IWxCallback callback,
                                            final IMsg msg, final String roomId, final int timeout) {
        uploadThenSend(account, msg, callback, new Sender() {
            @Override
            public void send() {
                SocketChannel.getInstance().sendRoomMessage(account, callback, msg, roomId, timeout);
            }
        });
    }

    /**
     * The same message to several contacts; the callback hears of each.
     */
    public static void sendMultiMessage(final EgoAccount account, final IMsg msg, final Set<String> targetIds,
                                        ChunkPosition position, final IWxCallback callback) {
        uploadThenSend(account, msg, callback, new Sender() {
            @Override
            public void send() {
                // The file is uploaded once, and the same message with its URL goes to every
                // target; each send reports to the one shared callback, which may therefore hear
                // several results.
                for (String id : targetIds) {
                    SocketChannel.getInstance().sendP2PMessage(account, callback, msg, id, 120);
                }
            }
        });
    }
}
