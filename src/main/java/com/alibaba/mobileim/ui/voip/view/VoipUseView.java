/*
 * A call-screen control bar with back, speaker and mute buttons, each of which logs a statistics
 * event on click. Back finishes the hosting Activity. Speaker and mute each keep their current
 * on/off state as a Boolean in the view's tag, flip it on click and push the new state to the
 * audio layer. Speaker starts from the live speakerphone state, while mute always starts off. Mute
 * acts on the call set through setCallID, so that should be called before the user can tap mute.
 */
package com.alibaba.mobileim.ui.voip.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.voip.VoipAudio;
import com.alibaba.mobileim.ui.voip.VoipManager;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class VoipUseView extends FrameLayout {

    public VoipUseView(Context context) {
        this(context, null);
    }

    public VoipUseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private ImageView mBack, mSpeaker, mSilent;
    /**
     * Kept for the back button, which casts it to Activity, so the view must be hosted by an
     * Activity.
     */
    private Context mContext;

    public VoipUseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.voip_use_area, this,
                true);
        mBack = (ImageView) findViewById(R.id.voip_back);
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("WangXin_VoiceCall", CT.Button, "Back");
                ((Activity) mContext).finish();

            }
        });
        mSpeaker = (ImageView) findViewById(R.id.voip_speaker);
        mSilent = (ImageView) findViewById(R.id.voip_silent);

        // A tag must be set here because the click handler unboxes it, and a null tag would throw
        // NullPointerException.
        if (VoipAudio.getIntance().isSpeakerphoneOn()) {
            mSpeaker.setImageResource(R.drawable.voip_speaker_checked);
            mSpeaker.setTag(true);
        } else {
            mSpeaker.setImageResource(R.drawable.voip_speaker_unchecked);
            mSpeaker.setTag(false);
        }
        mSpeaker.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("WangXin_VoiceCall", CT.Button, "Handsfree");
                // The new on/off value comes from inverting the tag. The icon is chosen from the
                // live speakerphone state before it is switched, so on maps to unchecked and off
                // maps to checked.
                boolean isClick = !((Boolean) mSpeaker.getTag()).booleanValue();
                if (!VoipAudio.getIntance().isSpeakerphoneOn()) {
                    mSpeaker.setImageResource(R.drawable.voip_speaker_checked);
                } else {
                    mSpeaker.setImageResource(R.drawable.voip_speaker_unchecked);
                }
                VoipAudio.getIntance().setSpeakerphoneOn(isClick);
                mSpeaker.setTag(isClick);
            }
        });
        // Mute starts off regardless of the actual call state, matching the unmuted icon from the
        // layout.
        mSilent.setTag(false);
        mSilent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("\u62e8\u6253\u754c\u9762", CT.Button, "\u9759\u97f3\u70b9\u51fb");
                boolean isClick = !((Boolean) mSilent.getTag()).booleanValue();
                if (isClick) {
                    mSilent.setImageResource(R.drawable.voip_silent_checked);
                    // Uses the current mCallID, which is 0 if setCallID was never called.
                    VoipManager.getInstance().setMute(mCallID);
                } else {
                    mSilent.setImageResource(R.drawable.voip_silent_normal);
                    VoipManager.getInstance().setUnmute(mCallID);
                }

                mSilent.setTag(isClick);

            }
        });
    }

    public void voipEnable() {
        mBack.setEnabled(true);
        mSpeaker.setEnabled(true);
        mSilent.setEnabled(true);
    }

    /**
     * Disables all three buttons together. The per-button setters below let callers re-enable them
     * one at a time.
     */
    public void voipUnable() {
        mBack.setEnabled(false);
        mSpeaker.setEnabled(false);
        mSilent.setEnabled(false);
    }

    public void setBackEnable(boolean enable) {
        mBack.setEnabled(enable);
    }

    public void setSpeakerEnable(boolean enable) {
        mSpeaker.setEnabled(enable);
    }

    public void setSilentEnable(boolean enable) {
        mSilent.setEnabled(enable);
    }

    private int mCallID;

    public void setCallID(int callID) {
        this.mCallID = callID;
    }
}
