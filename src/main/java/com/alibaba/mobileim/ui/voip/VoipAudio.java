/*
 * Process-wide helper that records a voice message after a call and sends it to the peer.
 * excuteRecorder stores the peer and listener, then schedules mRecordStart 3 seconds later on a
 * main-looper handler. The ChattingRecorder reports through mRecordCallback. On a two-value
 * success, createAudioMessage builds an amr audio message, opens a P2P conversation with the
 * stored peer and sends the message. Both success and error then recycle the recorder, clear the
 * peer and call onLeaveMessageFinished. finishRecorder stops recording and cancels a start that
 * has not run yet. Speakerphone reads and writes go through the system AudioManager.
 */
package com.alibaba.mobileim.ui.voip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IAudioMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.ui.common.ChattingRecorder;

import java.io.File;

public class VoipAudio {
    private static final String TAG = "VoipAudio";
    private static VoipAudio sVoipAudio = null;
    private IChattingReply mReply = null;
    private ChattingRecorder mRecorder;
    private Handler mHandler = new Handler(WangXinApi.getApplication().getMainLooper());
    private String mPeerID = null;
    private ILeaveMessage mILeaveMessage = null;
    /**
     * Creates the instance on first use and returns that same instance afterwards.
     */
    public static VoipAudio getIntance() {
        if(sVoipAudio==null)
            sVoipAudio = new VoipAudio();
        return sVoipAudio;
    }
    public IChattingReply getReply() {
        return mReply;
    }
    public void setReply(IChattingReply mReply) {
        this.mReply = mReply;
    }
    public interface ILeaveMessage {
        void onLeaveMessageStarting();
        void onLeaveMessageFinished();
    }

    /**
     * The peer and listener are kept in fields that the recorder callback reads later, so they
     * must be set before the delayed start runs.
     */
    public void excuteRecorder(final String peerID, ILeaveMessage iLeaveMessage) {
        WxLog.w(TAG, "excuteRecorder");
        mILeaveMessage = iLeaveMessage;
        mPeerID = peerID;
        mHandler.postDelayed(mRecordStart, 3000);//延迟3秒

    }

    public void finishRecorder() {
        WxLog.w(TAG, "finishRecorder");
        if(mRecorder != null)
            mRecorder.stop();
        // Removing mRecordStart cancels a start that has not run yet, so stopping within the 3
        // second delay leaves no recording.
        mHandler.removeCallbacks(mRecordStart);
    }

    private IWxCallback mRecordCallback = new IWxCallback() {
        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(Object... result) {
            // A usable result has exactly two values, the file path and the duration as an
            // Integer; anything else goes down the error path with code 0.
            if (result != null && result.length == 2) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecorder != null) {
                            // Runs before mPeerID is cleared below, because createAudioMessage
                            // reads mPeerID to pick the conversation.
                            createAudioMessage((String) result[0], (Integer) result[1]);
                        }
                        //清除recorder
                        mPeerID = null;
                        if (mRecorder != null) {
                            mRecorder.recycle();
                            mRecorder = null;
                        }
                        if(mILeaveMessage !=null){
                            mILeaveMessage.onLeaveMessageFinished();
                        }
                    }
                });

            } else {
                this.onError(0, "");
            }
        }

        @Override
        public void onError(int code, String info) {
            // Posted to the main-looper handler like the success path, so state is reset on the
            // same thread that started the recorder.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPeerID = null;
                    if (mRecorder != null) {
                        mRecorder.recycle();
                        mRecorder = null;
                    }
                    if(mILeaveMessage !=null){
                        mILeaveMessage.onLeaveMessageFinished();
                    }
                }
            });
        }
    };

    private Runnable mRecordStart = new Runnable() {
        @Override
        public void run() {
            // An existing recorder is reused; otherwise one is made with mRecordCallback, so its
            // results come back to this object.
            if (mRecorder == null) {
                mRecorder = new ChattingRecorder(mRecordCallback, 60 * 1000,
                        1000, 500);
            }
            mRecorder.startRecorder();
            if(mILeaveMessage !=null){
                mILeaveMessage.onLeaveMessageStarting();
            }
        }
    };

    private void createAudioMessage(String name, int time){
        //生成消息
        final IAudioMessage voipMsg = MessageFactory.createAudioMessage(name, time, (int)new File(name).length(), "amr");
        // If the peer was already cleared, the message is built but not sent.
        if (mPeerID!=null) {
            final IWangXinAccount loginInfo = WangXinApi.getInstance().getAccount();
            if (loginInfo != null) {
                loginInfo.getConversationManager().createP2PConversation(mPeerID, new IWxCallback() {

                    @Override
                    public void onSuccess(Object... result) {
                        // The first callback value is taken as the conversation id; errors from
                        // creating the conversation or sending the message are not passed back.
                        String conversationId = (String) result[0];
                        loginInfo.getConversationManager().getConversation(conversationId).sendMessage(voipMsg, null);

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {

                    }
                });
            }
        }
    }

    /**
     * Reads the current speakerphone state from the application's AudioManager on every call.
     */
    public boolean isSpeakerphoneOn() {
        boolean isSpeaker = false;
        AudioManager audioManager = (AudioManager)WangXinApi.getApplication().getSystemService(Context.AUDIO_SERVICE);
        isSpeaker = audioManager.isSpeakerphoneOn();
        return isSpeaker;
    }

    /**
     * Returns false only when getting the service or setting the speakerphone throws; the
     * exception is logged and not rethrown.
     */
    public boolean setSpeakerphoneOn(boolean isSpeeker) {
        boolean ret = true;
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager)WangXinApi.getApplication().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(isSpeeker);
        } catch (Exception e) {
            WxLog.w(TAG, e);
            ret = false;
        }
        return ret;
    }

}
