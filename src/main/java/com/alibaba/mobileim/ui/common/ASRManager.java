/*
 * Wraps a speech recognizer for voice input and forwards its events to one caller-supplied
 * IASRRecognizeListener. The constructor configures the recognizer and records once whether the
 * ringer is in normal mode. startRecording plays a start cue when in that mode and then starts
 * recognition. The recognizer calls back through two anonymous listeners: one turns nonzero result
 * codes into ErrorCode values, and the other relays volume, plays an end cue and reports that
 * recording has stopped. recylce releases the two lazily created cue players, and they are
 * recreated on their next use.
 */
package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.speech.asr.MRecognizer;
import com.taobao.speech.asr.RecognizeListener;
import com.taobao.speech.asr.StageListener;

public class ASRManager {
	private MRecognizer mMRecognizer;
	private Context mContext;
	private final static String TAG = "ASRManager";
	private IASRRecognizeListener mAsrRecognizeListener;
	/**
	 * Read only in the constructor, so the cues follow the ringer mode at construction time, not
	 * later changes.
	 */
	private boolean isNormalMode;

    private MediaPlayer mStartPlayer;
    private MediaPlayer mEndPlayer;

    /**
     * Values handed to onRecognizingResult in place of the recognizer's raw failure codes 1 to 4.
     */
    public class ErrorCode {
		public static final int ERR_USER_CANCELED = 520;
		public static final int ERR_NETWORK_ERROR = 530;
		public static final int ERR_MIC_ERROR = 560;
		public static final int ERR_TOOSHORT_ERROR = 570;
	}

	public interface IASRRecognizeListener {
		public void onRecognizingResult(int resultcode, String result);

		public void onVoiceVolume(int volume);

		public void onStopRecording();
	}

	public ASRManager(Context context, IASRRecognizeListener asrListener) {
		// The listener fields are instance initializers, which Java runs before this constructor
		// body, so both are non-null when passed here.
		mMRecognizer = new MRecognizer(context, mRecognizeListener,
				mStageListener, "lw", "YOUR_ASR_APP_KEY");
		if (IMChannel.DEBUG) {
			MRecognizer.openLog(true);
		}
		mContext = context;
		// 说话之后多长时间没有检测说话结束
		mMRecognizer.setMaxStallTime(2000);
		// 最短说话时间
		mMRecognizer.setMinRecordTime(4000);
		// 最小声音值
		mMRecognizer.setMinMuteValue(1200);
		// 最小触发音量值变化的间隔
		MRecognizer.setMinVoiceValueInterval(50);

		mMRecognizer.checkService();

		// Assigned after the recognizer exists; any callback that arrives earlier is dropped by
		// the null checks in the listeners.
		mAsrRecognizeListener = asrListener;

		// 正常模式下播放提示音
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// true only for RINGER_MODE_NORMAL; silent and vibrate modes both suppress the start and
		// end cues.
		isNormalMode = (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
	}

	private RecognizeListener mRecognizeListener = new RecognizeListener() {
		@Override
		public void onServiceStatChanged(boolean serviceStart,
				boolean serviceReady) {

		}

		@Override
		public void onRecognizingResult(int resultcode,
				final RecognizeListener.RecognizedResult result) {
			// 0 表示成功，其余识别服务返回码转换为 ErrorCode
			if (resultcode == 0) {
				if(mAsrRecognizeListener != null){
					mAsrRecognizeListener.onRecognizingResult(resultcode,
							result.recognizedString);
				}
			} else {
				// Example: raw code 4 becomes 570 and raw code 1 becomes 530; a code outside 1 to
				// 4, such as 7, passes through unchanged. A failure always delivers an empty
				// string.
				if (resultcode == 4) {
					resultcode =ErrorCode.ERR_TOOSHORT_ERROR;
				} else if (resultcode == 1) {
					resultcode = ErrorCode.ERR_NETWORK_ERROR;
				} else if (resultcode == 2) {
					resultcode = ErrorCode.ERR_MIC_ERROR;
				} else if (resultcode == 3) {
					resultcode = ErrorCode.ERR_USER_CANCELED;
				}
				if(mAsrRecognizeListener != null){
					mAsrRecognizeListener.onRecognizingResult(resultcode, "");
				}
			}
		}
	};

	private StageListener mStageListener = new StageListener() {

		@Override
		public void onStartRecognizing(MRecognizer recognizer) {
			super.onStartRecognizing(recognizer);
		}

		@Override
		public void onStopRecognizing(MRecognizer recognizer) {
			super.onStopRecognizing(recognizer);
		}

		@Override
		public void onStartRecording(MRecognizer recognizer) {
			super.onStartRecording(recognizer);
		}

		@Override
		public void onStopRecording(MRecognizer recognizer) {
			super.onStopRecording(recognizer);
            //只在正常模式下才播放
            if (isNormalMode){
                // Created once and reused. If creation throws, the error is logged, the null check
                // below skips playback, and the next stop tries again.
                if (mEndPlayer == null) {
                    try {
                        mEndPlayer = MediaPlayer.create(mContext, R.raw.asr_finished);
                    } catch (Exception e) {
                        WxLog.w(TAG, e);
                    }
                }
                if (mEndPlayer != null){
                    mEndPlayer.start();
                }
            }
			// The caller is told recording stopped whether or not the cue played.
			if(mAsrRecognizeListener != null){
				mAsrRecognizeListener.onStopRecording();
			}
		}

		@Override
		public void onVoiceVolume(int volume) {
			if(mAsrRecognizeListener != null){
				mAsrRecognizeListener.onVoiceVolume(volume);
			}
            WxLog.d(TAG, "volume" + volume);
			super.onVoiceVolume(volume);
		}
	};

	public void startRecording() {
        // The start cue is started first, then recognition; with no player, recognition still
        // starts.
        if (isNormalMode){
            if (mStartPlayer == null){
                try {
                    mStartPlayer = MediaPlayer.create(mContext, R.raw.asr_speak_now);
                } catch (Exception e) {
                    WxLog.w(TAG, e);
                }
            }
            if (mStartPlayer!= null){
                mStartPlayer.start();
            }
        }
		if (mMRecognizer != null) {
			mMRecognizer.start();
		}
	}

	public void stopRecording() {
		if (mMRecognizer != null) {
			mMRecognizer.stop();
		}
	}

	/**
	 * Nulling the fields lets startRecording and onStopRecording recreate the players, so
	 * recording still works after this call; the recognizer itself is not touched.
	 */
	public void recylce() {
		if (mStartPlayer != null) {
			mStartPlayer.release();
			mStartPlayer = null;
		}
		if (mEndPlayer != null) {
			mEndPlayer.release();
			mEndPlayer = null;
		}
	}

	public void cancel() {
		if (mMRecognizer != null) {
			mMRecognizer.cancel();
		}
	}

}
