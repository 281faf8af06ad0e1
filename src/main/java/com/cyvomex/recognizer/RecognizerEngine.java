/*
 * Keeps the recognizer's connection and detection settings in fields set by the constructor and
 * setters. A call to show reports a whole session on the caller's thread, in a fixed order: engine
 * start, record end, an error result with no recognized text, then engine end. Cancelling reports
 * a cancel code and then the end.
 */
package com.cyvomex.recognizer;

import android.content.Context;

import com.cyvomex.recognizer.interf.NewRecognizerViewListenerInterface;

/**
 * Stand-in for the speech recognition engine, whose recorder and server are not part of this
 * build: it keeps its settings and answers every session with a recognition error.
 */
public class RecognizerEngine {
	/** Engine codes, as MRecognizer.ErrorCode reads them. */
	private static final int ERROR_CANCEL = -2;
	/**
	 * The code that show passes with its result.
	 */
	private static final int ERROR_RECOGNIZE = -3;

	/**
	 * Both listeners must be non-null, because show and the cancel path call them without checks.
	 */
	private final OnEngineListenerPlus mEngineListener;
	private final NewRecognizerViewListenerInterface mViewListener;
	private String mHost;
	private String mPath;
	private String mAppKey;
	private String mAppId;
	private String mCustomParam;
	private int mHttpPort;
	private boolean mDebug;
	private boolean mCheckHead;
	private int mReadTimeout;
	private int mMinPostSize;
	private int mMaxStallTime;
	/**
	 * Six slots; setVADParam ignores any index outside 0 to 5.
	 */
	private final int[] mVadParams = new int[6];

	/**
	 * The context and name are not kept.
	 */
	public RecognizerEngine(Context context, String name, OnEngineListenerPlus engineListener,
			NewRecognizerViewListenerInterface viewListener, String host, String path, String appKey) {
		mEngineListener = engineListener;
		mViewListener = viewListener;
		mHost = host;
		mPath = path;
		mAppKey = appKey;
	}

	public void show() {
		mEngineListener.onEngineStart();
		mViewListener.onRecordEnd();
		// The result and current text are null; only the error code carries information.
		mEngineListener.onEngineResult(null, ERROR_RECOGNIZE, null);
		mEngineListener.onEngineEnd();
	}

	/**
	 * Does nothing, because show has already ended the session.
	 */
	public void stop() {
	}

	public void onRecognizerViewCancel() {
		mEngineListener.onEngineResult(null, ERROR_CANCEL, null);
		mEngineListener.onEngineEnd();
	}

	/**
	 * Always 0.
	 */
	public int getRecordTime() {
		return 0;
	}

	public void setMaxStallTime(int maxStallTime) {
		mMaxStallTime = maxStallTime;
	}

	public void setVADParam(int index, int value) {
		if (index >= 0 && index < mVadParams.length) {
			mVadParams[index] = value;
		}
	}

	public void setHttpPort(int port) {
		mHttpPort = port;
	}

	public void setDebug(boolean debug) {
		mDebug = debug;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public void setAppID(String appId) {
		mAppId = appId;
	}

	public void setCustomParam(String param) {
		mCustomParam = param;
	}

	public void setCheckHeadSwitch(boolean check) {
		mCheckHead = check;
	}

	public void setReadTimeout(int timeout) {
		mReadTimeout = timeout;
	}

	public void setMinPostSize(int size) {
		mMinPostSize = size;
	}
}
