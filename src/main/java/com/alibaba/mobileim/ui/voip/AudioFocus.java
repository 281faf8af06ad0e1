/*
 * Requests and releases audio focus through the application's AudioManager, using one lazily
 * created shared instance. Focus and unFocus pass the same listener object, which
 * abandonAudioFocus needs to match the earlier request.
 */
package com.alibaba.mobileim.ui.voip;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;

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
		mAM = (AudioManager)WangXinApi.getApplication().getSystemService(Context.AUDIO_SERVICE);
	}
	public static AudioFocus getInstance(){
		if(sAudioFocus==null){
			sAudioFocus = new AudioFocus();
		}
		return sAudioFocus;
	}
	
	/**
	 * An outgoing call requests focus for the ring stream, any other for the voice call stream,
	 * always with AUDIOFOCUS_GAIN.
	 */
	public void Focus(boolean isOutGoing){
		int type=AudioManager.STREAM_VOICE_CALL;
		if(isOutGoing){
			type=AudioManager.STREAM_RING;
		}
		mAM.requestAudioFocus(mAfChangeListener, type, AudioManager.AUDIOFOCUS_GAIN);
		WxLog.d(TAG, "Focus");
	}
	
	public void unFocus(){
		WxLog.d(TAG, "unFocus");
		mAM.abandonAudioFocus(mAfChangeListener);
	}
}
