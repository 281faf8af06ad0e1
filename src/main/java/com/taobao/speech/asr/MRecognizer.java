/*
 * Runs one RecognizerEngine speech session at a time and passes the engine's callbacks to caller
 * listeners on the main thread. Engine and view callbacks become Handler messages. MessageHandler
 * runs on the context's main looper and sends them to StageListener for recording, volume and
 * audio stages, and to RecognizeListener for results and service status. mStartCount, an atomic
 * counter, acts as the session flag: start raises it to 1, a handled result lowers it through
 * doEngineEnd, and most messages are dropped while it is below 1. Service availability comes from
 * ServiceStatusChecker, which start consults and which is checked again after a recognize error.
 */
package com.taobao.speech.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.speech.utils.Config;
import com.taobao.speech.utils.JoyPrint;
import com.cyvomex.recognizer.RecognizerEngine;
import com.cyvomex.recognizer.OnEngineListenerPlus;
import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

import java.util.concurrent.atomic.AtomicInteger;

public class MRecognizer {
	private static final String TAG = "websocket";

    static {
        // Logging stays off until openLog(true) is called.
        JoyPrint.closePrint();
    }

	public static void openLog(boolean isOpen) {
		if (isOpen) {
			JoyPrint.openPrint();
		} else {
			JoyPrint.closePrint();
		}
	}

	public static void setAutoLoadLibs(boolean loadLibs) {
		// Writes a global Config flag, so the setting applies to every instance.
		Config.AUTO_LOAD_LIBS = loadLibs;
	}

	/**
	 * Holds the number of running sessions. start only succeeds when its increment brings the
	 * count to exactly 1, so a second start before the result arrives returns false and restores
	 * the count.
	 */
	private AtomicInteger mStartCount = new AtomicInteger(0);

	private RecognizerEngine mRecognizer = null;
	private StageListener mStageListener = null;
	private RecognizeListener mRecognizeListener = null;
	private MessageHandler mMessageHandler = null;
	private Context mContext = null;
	/**
	 * Compared with the engine's getRecordTime() in stop; 500 is the default threshold.
	 */
	private int mMinimalSpeechLength = 500;
	/**
	 * Time of the last forwarded volume update, used with sMinVoiceValueInterval to throttle
	 * onVoiceValue.
	 */
	private long mLastVoiceValueTime = 0;
	/**
	 * Static, so setMinVoiceValueInterval changes the throttle for every instance.
	 */
	private static int sMinVoiceValueInterval = 100;

	public MRecognizer(Context context, RecognizeListener recognizeListener,
			StageListener stageListener, String recognizerHost,
			String recognizerPath) {
		this(context, recognizeListener, stageListener, recognizerHost,
				recognizerPath, "");
	}

	public MRecognizer(Context context, RecognizeListener recognizeListener,
			String recognizerHost) {
		this(context, recognizeListener, null, recognizerHost);
	}

	public MRecognizer(Context context, RecognizeListener recognizeListener,
			StageListener stageListener, String recognizerHost) {
		this(context, recognizeListener, stageListener, recognizerHost, "", "");
	}

	/**
	 * The listener fields passed to RecognizerEngine are instance initializers, so they are already
	 * set when this body runs even though they are declared further down.
	 */
	public MRecognizer(Context context, RecognizeListener recognizeListener,
			StageListener stageListener, String recognizerHost,
			String recognizerPath, String AppKey) {
		mStageListener = stageListener;
		mRecognizeListener = recognizeListener;
		mContext = context;
		mRecognizer = new RecognizerEngine(mContext, "", mRecognizerListener,
				mRecognizerViewListener, recognizerHost, recognizerPath, AppKey);
		// Bound to the main looper, so every listener callback runs on that thread whichever
		// thread the engine calls back on.
		mMessageHandler = new MessageHandler(mContext.getMainLooper());
		initRecognizer();
	}

	public void setMinRecordTime(int minRecordTime) {
		// Writes a static field on VadDetector, so the value is shared by every engine in the
		// process, not only this instance.
		com.cyvomex.recognizer.waveAnalyse.VadDetector.minRecordTime = minRecordTime;
	}

	public boolean start() {
		// Incrementing before testing makes the check atomic. For example, if two concurrent calls
		// see 1 and 2, only the call that sees 1 goes on.
		if (mStartCount.incrementAndGet() > 1) {
			mStartCount.decrementAndGet();
			JoyPrint.e(TAG, "MRecognizer already started");
			return false;
		} else {
			if (ServiceStatusChecker.isServiceAvailable()) {
				if (mMessageHandler == null) {
					mMessageHandler = new MessageHandler(mContext.getMainLooper());
				}
				// Begins the engine session; progress arrives later through mRecognizerListener
				// and mRecognizerViewListener.
				mRecognizer.show();
				return true;
			} else {
				// Undoes the increment so a later start can succeed once the service is reported
				// available.
				mStartCount.decrementAndGet();
				return false;
			}
		}

	}

	public void stop() {
		if (mRecognizer != null) {
			// Recordings shorter than the minimal speech length are cancelled instead of recognized
			if (mRecognizer.getRecordTime() < mMinimalSpeechLength) {
				cancel();
			} else {
				mRecognizer.stop();
			}
		}
	}

	public boolean isStarted() {
		// True from a successful start until the result message has been handled.
		return (mStartCount.get() >= 1);
	}

	public void cancel() {
		if (mRecognizer != null && mStartCount.get() >= 1) {
			// Does nothing when no session is counted, so calling it after the result has been
			// handled has no effect.
			mRecognizer.onRecognizerViewCancel();
		}
	}

	public static void setServiceCheckUrl(String url) {
		ServiceStatusChecker.setServiceCheckUrl(url);
	}

	public void checkService() {
		ServiceStatusChecker
				.check(mServiceStatusListener, mContext);
	}

	public static boolean isSerivceAvailable() {
		return ServiceStatusChecker.isServiceAvailable();
	}

	public static void setMinVoiceValueInterval(int interval) {
		MRecognizer.sMinVoiceValueInterval = interval;
	}

	public void setMaxStallTime(int maxStallTime) {
		if (mRecognizer != null) {
			mRecognizer.setMaxStallTime(maxStallTime);
		}

	}
	public void setMinimalSpeechLength(int minimalSpeechLength) {
		mMinimalSpeechLength = minimalSpeechLength;
	}

	public void setMinMuteValue(int minMuteValue) {
		if (mRecognizer != null) {
			// Sets VAD slot 2, the same slot initRecognizer seeds with 800, so this overrides that
			// default.
			mRecognizer.setVADParam(2, minMuteValue);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Posts STOP_RECOGNIZING only while a session is counted, then decrements. Because the
	 * decrement follows the post at once, the handler sees a count of 0 when the message arrives.
	 * That is why handleMessage handles this message outside its session check.
	 */
	private void doEngineEnd() {
		if (mMessageHandler != null && mStartCount.get() >= 1) {
			mMessageHandler.sendEmptyMessage(HandleMessage.STOP_RECOGNIZING);
		}
		mStartCount.decrementAndGet();
	}

	/**
	 * Applies fixed connection and VAD settings once, from the constructor. setMaxStallTime and
	 * setMinMuteValue can later replace the stall time and VAD slot 2 set here.
	 */
	private void initRecognizer() {

		if (mRecognizer != null) {
			mRecognizer.setHttpPort(80);
			mRecognizer.setDebug(false);
			mRecognizer.setPath("/speechtrans/servlet?");
			mRecognizer.setAppID("android222");
			mRecognizer.setCustomParam("csi=333");
			mRecognizer.setCheckHeadSwitch(true);
			mRecognizer.setVADParam(5, 10);

			mRecognizer.setVADParam(2, 800);
			mRecognizer.setVADParam(1, 6000);
			mRecognizer.setVADParam(4, 1500);
			mRecognizer.setVADParam(3, 50);

			mRecognizer.setReadTimeout(30000);
			mRecognizer.setMinPostSize(1700);
			mRecognizer.setMaxStallTime(1000);
			JoyPrint.e(TAG, Config.VERSION_NAME);
		}
	}

	private OnEngineListenerPlus mRecognizerListener = new OnEngineListenerPlus() {

		@Override
		public void onEngineStart() {
			// START_RECORDING is queued before START_RECOGNIZING, so the stage listener sees them
			// in that order.
			if (mMessageHandler != null) {
				mMessageHandler.sendEmptyMessage(HandleMessage.START_RECORDING);
				mMessageHandler.sendEmptyMessage(HandleMessage.START_RECOGNIZING);
			}
		}

		@Override
		public void onEngineResult(RecognizeListener.RecognizedResult result, int e,
				String current) {
			// A result with non-null text is reported as SUCCESS with the result object. Anything
			// else maps the engine code e through ErrorCode.getErrorCode with no result object;
			// for example, -2 becomes USER_CANCEL.
			if (mMessageHandler != null && result != null
					&& result.result != null) {
				Message msg = mMessageHandler.obtainMessage(HandleMessage.RESULT);
				msg.arg1 = ErrorCode.SUCCESS;
				msg.obj = result;
				mMessageHandler.sendMessage(msg);
			} else if (mMessageHandler != null) {
				Message msg = mMessageHandler.obtainMessage(HandleMessage.RESULT);
				msg.arg1 = ErrorCode.getErrorCode(e);
				msg.obj = null;
				mMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onEngineEnd() {
		}

		@Override
		public void onRecordData(short[] data, int size) {
			// Null or empty buffers are dropped. The same array is handed to the listener in
			// msg.obj.
			if (mMessageHandler != null && data != null && size > 0) {
				Message msg = mMessageHandler.obtainMessage(HandleMessage.VOICE_DATA);
				msg.arg1 = size;
				msg.obj = data;
				mMessageHandler.sendMessage(msg);
			}
		}

	};

	private NewRecognizerViewListenerInterface mRecognizerViewListener = new NewRecognizerViewListenerInterface() {
		private long count = 0;
		@Override
		public void onRecorderError(int e) {
			if (mMessageHandler != null) {
				Message msg = mMessageHandler.obtainMessage(HandleMessage.RESULT);
				// Recorder failures always report RECORDING_ERROR, whatever e is.
				msg.arg1 = ErrorCode.RECORDING_ERROR;
				msg.obj = null;
				mMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onRecordEnd() {
			if (mMessageHandler != null) {
				mMessageHandler.sendEmptyMessage(HandleMessage.STOP_RECORDING);
			}
		}

		@Override
		public void onRecordBegin() {
		}

		@Override
		public void onRecognizerError(int e) {
			if (mMessageHandler != null) {
				Message msg = mMessageHandler.obtainMessage(HandleMessage.RESULT);
				msg.arg1 = ErrorCode.getErrorCode(e);
				msg.obj = null;
				mMessageHandler.sendMessage(msg);
			}
		}

		@Override
		public void onWaitBegin() {
			// Sends START_RECOGNIZING again after onEngineStart's, so the stage listener may get
			// onStartRecognizing twice in one session.
			if (mMessageHandler != null) {
				mMessageHandler
						.sendEmptyMessage(HandleMessage.START_RECOGNIZING);
			}
		}

		@Override
		public void onWaitEnd() {
		}

		@Override
		public void setListView(String[] tokens) {
		}

		@Override
		public void onVoiceValue(int value) {
			if (mMessageHandler != null) {
				long lastTime = mLastVoiceValueTime;
				long now = System.currentTimeMillis();
				// For example, with an interval of 100 and a last update at 1000, a value at 1050
				// is dropped and one at 1100 is sent and becomes the new last time.
				if (now - lastTime >= sMinVoiceValueInterval) {
					mLastVoiceValueTime = now;
					Message msg = mMessageHandler.obtainMessage(HandleMessage.VOICE_VOLUME);
					msg.arg1 = value;
					mMessageHandler.sendMessage(msg);
				}

			}
		}
	};

	private ServiceStatusChecker.ServiceStatusListener mServiceStatusListener = new ServiceStatusChecker.ServiceStatusListener() {
		@Override
		public void onServiceStatus(boolean isHttpOk, boolean isTcpOk) {
			// isHttpOk and isTcpOk are not forwarded; parseServiceStatusChanged reads the state
			// again from ServiceStatusChecker on the main thread.
			if (mMessageHandler != null) {
				mMessageHandler
						.sendEmptyMessage(HandleMessage.SERVICE_STATUS_CHANGED);
			}
		}
	};

	private class MessageHandler extends Handler {
		private MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A service status change and the end of a session are delivered whether or not a
			// session is running.
			switch (msg.what) {
			case HandleMessage.SERVICE_STATUS_CHANGED:
				parseServiceStatusChanged(msg);
				break;
			case HandleMessage.STOP_RECOGNIZING:
				parseStopRecognizing(msg);
				break;
			}
			// Stage, volume, audio and result messages that arrive once the count is below 1 are
			// dropped, such as a late volume update queued behind the result.
			if (mStartCount.get() >= 1) {
				switch (msg.what) {
				case HandleMessage.START_RECORDING:
					parseStartRecording(msg);
					break;
				case HandleMessage.START_RECOGNIZING:
					parseStartRecognizing(msg);
					break;
				case HandleMessage.STOP_RECORDING:
					parseStopRecording(msg);
					break;
				case HandleMessage.VOICE_VOLUME:
					parseVoiceVolume(msg);
					break;
				case HandleMessage.VOICE_DATA:
					parseVoiceData(msg);
					break;
				case HandleMessage.RESULT:
					parseResult(msg);
					break;
				}
			}
		}

		private void parseResult(Message msg) {
			// Without a result listener, the session still ends by decrementing the count, but
			// STOP_RECOGNIZING is not posted.
			if (msg == null || mRecognizeListener == null) {
				mStartCount.decrementAndGet();
				return;
			}
			RecognizeListener.RecognizedResult result = (RecognizeListener.RecognizedResult) msg.obj;
			mRecognizeListener.onRecognizingResult(msg.arg1, result);
			// A recognize error starts a new service check only when the last check is more than
			// 180000 ms old, so repeated errors within three minutes do not each cause a check.
			if (msg.arg1 == ErrorCode.RECOGNIZE_ERROR && System.currentTimeMillis() - ServiceStatusChecker.getLastCheckTime() > 180000) {
				ServiceStatusChecker.check(mServiceStatusListener, mContext);
			}
			// Ends the session only after the listener has been told, so isStarted still returns
			// true inside onRecognizingResult.
			doEngineEnd();
		}

		private void parseStartRecording(Message msg) {
			if (mStageListener != null) {
				mStageListener.onStartRecording(MRecognizer.this);
			}
		}

		private void parseStopRecording(Message msg) {
			if (mStageListener != null) {
				mStageListener.onStopRecording(MRecognizer.this);
			}
		}

		private void parseStartRecognizing(Message msg) {
			if (mStageListener != null) {
				mStageListener.onStartRecognizing(MRecognizer.this);
			}
		}

		private void parseStopRecognizing(Message msg) {
			if (mStageListener != null) {
				mStageListener.onStopRecognizing(MRecognizer.this);
			}
		}

		private void parseVoiceVolume(Message msg) {
			if (mStageListener != null) {
				mStageListener.onVoiceVolume(msg.arg1);
			}
		}
		private void parseVoiceData(Message msg) {
			if (mStageListener != null) {
				mStageListener.onVoiceData((short[])msg.obj, msg.arg1);
			}
		}

		/**
		 * Reports through RecognizeListener rather than the stage listener, and runs even when no
		 * session is running.
		 */
		private void parseServiceStatusChanged(Message msg) {
			if (mRecognizeListener != null) {
				mRecognizeListener.onServiceStatChanged(
						ServiceStatusChecker.isServiceAvailable(),
						ServiceStatusChecker.isRpcAvailable());
			}
		}
	}

	/**
	 * Message codes used only inside this class; they only need to be distinct.
	 */
	private static class HandleMessage {
		private static final int START_RECORDING = 1;
		private static final int STOP_RECORDING = 2;
		private static final int START_RECOGNIZING = 3;
		private static final int STOP_RECOGNIZING = 4;
		private static final int VOICE_DATA = 5;
		private static final int VOICE_VOLUME = 6;
		private static final int RESULT = 7;
		private static final int SERVICE_STATUS_CHANGED = 8;
	}

	public static class ErrorCode {
		public static final int SUCCESS = 0;
		public static final int RECOGNIZE_ERROR = 1;
		public static final int RECORDING_ERROR = 2;
		public static final int USER_CANCEL = 3;
		public static final int NOTHING = 4;

		/**
		 * Maps engine codes to the public values: -1 gives NOTHING, -2 USER_CANCEL, -4
		 * RECORDING_ERROR and 0 SUCCESS, and any other value, such as -3, gives RECOGNIZE_ERROR.
		 */
		static int getErrorCode(int e) {
			switch (e) {
			case -1:
				return NOTHING;
			case -4:
				return RECORDING_ERROR;
			case -2:
				return USER_CANCEL;
			case 0:
				return SUCCESS;
			default:
				return RECOGNIZE_ERROR;
			}

		}
	}
}
