package com.alibaba.mobileim.ui.voip;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.alibaba.mobileim.channel.util.n;
import com.alibaba.mobileim.gingko.a_2;

@TargetApi(8)
public class AudioFocus {
	private static final String TAG = "AudioFocus";
	private static AudioFocus sAudioFocus = null;
	private AudioManager mAM;
	private AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	public AudioFocus(){
		mAM = (AudioManager)a_2.f().getSystemService(Context.AUDIO_SERVICE);
	}
	public static AudioFocus getInstance(){
		if(sAudioFocus==null){
			sAudioFocus = new AudioFocus();
		}
		return sAudioFocus;
	}
	
	public void Focus(boolean isOutGoing){
		int type=AudioManager.STREAM_VOICE_CALL;
		if(isOutGoing){
			type=AudioManager.STREAM_RING;
		}
		mAM.requestAudioFocus(mAfChangeListener, type, AudioManager.AUDIOFOCUS_GAIN);
		n.a(TAG, "Focus");
	}
	
	public void unFocus(){
		n.a(TAG, "unFocus");
		mAM.abandonAudioFocus(mAfChangeListener);
	}
}
