/*
 * Outgoing voice-call screen shown while waiting for the callee to answer. onCreateView wires the
 * cancel, mute and hands-free controls to the hosting VoiceChatActivity. It also schedules timed
 * work on one Handler: the ringtone at 500 ms, the avatar load at 800 ms, a hint at 30 s and a
 * no-answer timeout at 60 s. stopReceivingPlayer is the shared teardown, called on cancel and in
 * onDestroy. It stops the ringtone and removes the ringtone task and both timeout tasks. The
 * timeout sends cancel and no-answer messages through the activity and closes the call.
 */
package com.alibaba.mobileim.ui.voicechat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.ui.videochat.VideoChatUtils;
import com.alibaba.openim.videochat.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceChatCallingFragment extends Fragment{
    private static final String TAG = "VoiceChatCallingFragment";
    /**
     * Every delayed task in this class is posted here. Keeping one Handler is what lets
     * stopReceivingPlayer cancel the pending ringtone and timeout runnables.
     */
    private Handler mHandler = new Handler();
    /**
     * Stays null until the ringtone runnable runs, and is set back to null if creating or starting
     * the player throws.
     */
    private MediaPlayer mMediaPlayer;
    private ImageView mCallingHeadBgIv;
    private RoundedImageView mCallingHeadIv;
    private TextView mVideoChatCustomToastTv;

    /**
     * MediaPlayer.create returns null when the resource cannot be prepared, hence the check.
     * Looping keeps the ring going until stopReceivingPlayer stops it. Any Throwable is swallowed,
     * so a ringtone failure does not break the call screen.
     */
    private Runnable mStartCallMediaPlayer = new Runnable() {
        @Override
        public void run() {
            try {
                WxLog.d(TAG, "mStartCallMediaPlayer");
                mMediaPlayer = MediaPlayer.create(getActivity(), R.raw.aliwx_video_chat_receiving);
                if (mMediaPlayer != null){
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.start();
                }
                WxLog.d(TAG, "mStartCallMediaPlayer end");
            }catch (Throwable e){
                mMediaPlayer = null;
                e.printStackTrace();
            }
        }
    };

    public static VoiceChatCallingFragment createInstance() {
        VoiceChatCallingFragment voiceChatCallingFragment = new VoiceChatCallingFragment();
        return voiceChatCallingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.aliwx_voice_chat_calling_layout, container, false);
        initVideoCallingView(view);
        WxLog.d(TAG, "onCreateView");
        return view;
    }

    private void initVideoCallingView(View view) {
        mCallingHeadIv = (RoundedImageView) view.findViewById(R.id.calling_head_iv);
        mCallingHeadBgIv = (ImageView) view.findViewById(R.id.calling_head_bg_iv);
        TextView cancelTv = (TextView) view.findViewById(R.id.voice_chat_cancel_tv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCancelVideoChat();
            }
        });

        mVideoChatCustomToastTv = (TextView) view.findViewById(R.id.video_chat_custom_toast_tv);
        final CheckBox muteBox = (CheckBox) view.findViewById(R.id.action_muter);
        // Swaps the icon and forwards the state to the activity. getVoiceActivity returns null
        // when the host is another activity type, and the forward is skipped then.
        muteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.aliwx_video_chat_mute_pressed, 0, 0);
                }else{
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.aliwx_video_chat_mute, 0, 0);
                }
                VoiceChatActivity activity = getVoiceActivity();
                if(activity!=null){
                    activity.setMutes(isChecked);
                }
            }
        });
        // CompoundButton fires the listener only when the state actually changes. Unless the
        // layout declared the box checked, this call leaves the layout icon in place and tells the
        // activity nothing.
        muteBox.setChecked(false);
        final CheckBox actionHandFree = (CheckBox) view.findViewById(R.id.action_hand_free);
        actionHandFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.aliwx_voice_chat_handfree_pressed, 0, 0);
                }else{
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.aliwx_voice_chat_handfree, 0, 0);
                }
                VoiceChatActivity activity = getVoiceActivity();
                if(activity!=null){
                    activity.setHandFree(isChecked);
                }
            }
        });
        actionHandFree.setChecked(false);

        // The avatar URL is read from the host intent's "VideoChatAvatarUrl" extra. Without it,
        // the head view keeps its layout image and no blurred background is made.
        final String avatarUrl = getActivity().getIntent().getStringExtra("VideoChatAvatarUrl");
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Posted 800 ms later on the handler. Both the default and the error image fall back
            // to the default head, and the URL load starts only after the success listener is set.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallingHeadIv.setEnable(true);
                    mCallingHeadIv.setDefaultImageResId(R.drawable.aliwx_head_default);
                    mCallingHeadIv.setIMErrorImageResId(R.drawable.aliwx_head_default);
                    mCallingHeadIv.setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {

                        @Override
                        public void onSuccess(ImageView view, String imageId, Drawable drawable, boolean instantly, Object... extraInfo) {
                            // Only bitmap drawables are handled. The loaded bitmap is passed
                            // through VideoChatUtils.fastBlur with 20 and shown behind the round
                            // head image; a null result is ignored.
                            if (drawable instanceof BitmapDrawable) {
                                Bitmap bitmap = BitmapDrawable.class.cast(
                                drawable).getBitmap();
                                bitmap = VideoChatUtils.fastBlur(bitmap, 20);
                                if(bitmap!=null && mCallingHeadBgIv!=null){
                                    mCallingHeadBgIv.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
                    mCallingHeadIv.setImageViewUrl(avatarUrl);
                }
            }, 800);
        }

        // All delays count from now: ringtone after 500 ms, the hint after 30000 ms and the
        // no-answer timeout after 60000 ms. These three are the runnables removed in
        // stopReceivingPlayer.
        mHandler.postDelayed(mStartCallMediaPlayer,500);
        mHandler.postDelayed(noResponseTimeout,60000);
        mHandler.postDelayed(oneMinitueTimeout,30000);
    }

    private void handleCancelVideoChat() {
        // Order: tell the callee the call is cancelled, finish the screen, silence the ringtone
        // and drop pending timers, then record the "VoiceCall_Cancel" click event.
        getVoiceActivity().sendCancelMsg();
        getVoiceActivity().handleFinish();
        stopReceivingPlayer();
        UTWrapper.controlClick("","VoiceCall_Cancel");
    }

    /**
     * Stops and releases the player only while it is playing, and ignores any exception from that.
     * The three callbacks are removed either way, so a ringtone not yet started never starts. The
     * avatar-load and hint-hiding runnables are not removed here.
     */
    public void stopReceivingPlayer() {
        try {
            if(mMediaPlayer != null&&mMediaPlayer.isPlaying()){
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        }
        catch (Throwable e) {
        }
        mHandler.removeCallbacks(mStartCallMediaPlayer);
        mHandler.removeCallbacks(noResponseTimeout);
        mHandler.removeCallbacks(oneMinitueTimeout);
    }

    /**
     * Runs 60 s after the view is set up unless removed first. It does nothing once the activity
     * is gone or finishing.
     */
    private Runnable noResponseTimeout = new Runnable() {
        @Override
        public void run() {
            if(getActivity()==null||getActivity().isFinishing()){
                return;
            }
            // Shows "对方无应答" (no answer) and finishes. It then sends two internal custom messages
            // carrying the room id from the intent's "EXTRA_CHANNEL_ID": customType "12002" with
            // summary "已取消" (cancelled), and customType "12000" with summary "对方无应答".
            getVoiceActivity().showNotificationAndFinish("对方无应答");
            YWCustomMessageBody body = new YWCustomMessageBody();
            JSONObject videoJson = new JSONObject();
            String roomId = getActivity().getIntent().getStringExtra("EXTRA_CHANNEL_ID");
            try {
                videoJson.put("customType", "12002");
                videoJson.put("roomId", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            body.setTransparentFlag(1);
            body.setContent(videoJson.toString());
            body.setSummary("已取消");
            YWMessage message = YWMessageChannel.createInternalCustomMessage(body);
            getVoiceActivity().sendMessage(message);

            // A new body and JSON object are built for the second message, leaving the first
            // message's content untouched.
            body = new YWCustomMessageBody();
            videoJson = new JSONObject();
            try {
                videoJson.put("customType", "12000");
                videoJson.put("roomId", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body.setTransparentFlag(1);
            body.setContent(videoJson.toString());
            body.setSummary("对方无应答");
            message = YWMessageChannel.createInternalCustomMessage(body);
            // Only this second message is flagged to be saved and as local; the first goes out
            // with default flags.
            message.setNeedSave(true);
            message.setIsLocal(true);
            getVoiceActivity().sendMessage(message);
        }
    };

    /**
     * Fires 30 s after setup. It shows a hint that the callee's phone may not be nearby, then
     * hides it 2000 ms later. It is skipped if the activity is gone or finishing.
     */
    private Runnable oneMinitueTimeout = new Runnable() {
        @Override
        public void run() {
            if(getActivity()==null||getActivity().isFinishing()){
                return;
            }
            mVideoChatCustomToastTv.setText("对方手机可能不在身边，建议稍后再次尝试");
            mVideoChatCustomToastTv.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoChatCustomToastTv.setVisibility(View.GONE);
                }
            },2000);
        }
    };

    /**
     * Returns null when the fragment is detached, since instanceof is false for null, or when the
     * host is another activity type.
     */
    private VoiceChatActivity getVoiceActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof VoiceChatActivity) {
            return (VoiceChatActivity)activity;
        }
        return null;
    }


    @Override
    public void onDestroy() {
        WxLog.d(TAG, "onDestroy");
        // Makes sure the ringtone and the pending timeouts stop whenever the fragment is
        // destroyed, not only when the user cancels.
        stopReceivingPlayer();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Shows the "请用听筒接听" (answer with the earpiece) notification once the host activity
        // exists, before delegating to super.
        if (getVoiceActivity() != null) {
            getVoiceActivity().showNotification("请用听筒接听");
        }
        super.onActivityCreated(savedInstanceState);
    }
}
