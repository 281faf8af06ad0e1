/*
 * Plays short notification sounds on a background thread; online sounds and any request within two
 * seconds of the last played one are dropped. One static MediaPlayer is shared across calls. The
 * old one is released before a new one is created, and the completion listener releases it when
 * playback ends, all under the audioManager lock.
 */
package com.alibaba.mobileim.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;

public class VolumeHelper {
	public  static final int SOUND_MESSAGE = 1;
	public static final int SOUND_RECV = 2;
	public static final int SOUND_ONLINE = 3;
	static MediaPlayer mediaPlayer;
	static   AudioManager audioManager =(AudioManager)AppManager.appContext.getSystemService(android.content.Context.AUDIO_SERVICE);
	
	private static long lastPlayTime = 0;

	public static void playSound(final int soundType) {
		// 上线提示音不播放
		if (soundType == SOUND_ONLINE) 
			return;
		
		// 两秒内只播放一次
		long currentTime = SystemClock.elapsedRealtime();
		// Plays when at least 2000 ms have passed or the difference is negative. For example, last
		// play at 10000 and now 11500 gives 1500, so the sound is skipped; now 12000 plays it.
		if (!(currentTime-lastPlayTime>=2000||currentTime-lastPlayTime<0))
			return;
		lastPlayTime = currentTime;
		
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// Locks on audioManager because the completion callback can release and null
				// mediaPlayer from another thread.
				synchronized (audioManager)
				{
					if(null!=mediaPlayer)
					{
						mediaPlayer.release();
					}
				}
				
				int soundRes = 0;
				switch (soundType) {
				case SOUND_MESSAGE:
					soundRes = R.raw.recv_msg;
					break;
				case SOUND_RECV:
					soundRes = R.raw.recv;
					break;
				case SOUND_ONLINE:
					soundRes = R.raw.online;
					break;
				default:
					break;
				}
				// soundRes stays 0 for unknown types, so no new player is created then.
				if (soundRes>0) {
				 synchronized (audioManager) 
				 {
					mediaPlayer = MediaPlayer.create(
							AppManager.appContext,soundRes);
					if (mediaPlayer != null) {
						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										synchronized (audioManager) 
										{
											if (mediaPlayer != null) {
												mediaPlayer.release();
												mediaPlayer = null;
											}
										}
									}
								});
					}
				 }
				}
				synchronized (audioManager) 
				{
					 if (mediaPlayer != null) 
						{
							mediaPlayer.start();
						}
				}
			}
		}).start();

	}

}
