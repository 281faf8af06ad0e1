/*
 * Records voice messages to AMR narrowband files on its own HandlerThread. startRecorder, stop,
 * cancel and recycle only post work to that thread, so they run in posting order and share
 * isStart, mRecorder and audioFile there. A start posts the recorder setup, a stop timer due after
 * mMaxRecordTime and a repeating progress tick. Stopping, by call or by the timer, reports the
 * file path and whole seconds through onSuccess, or deletes the file and reports onError when the
 * recording is too short. recycle ends the thread.
 */
package com.alibaba.mobileim.ui.common;

import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.IOException;

public class ChattingRecorder {

	private static final String TAG = "ChattingRecorder";
	private MediaRecorder mRecorder;
	private File audioFile;
	private Handler mHandler;

	/**
	 * True between a successful MediaRecorder.start and the next stop or cancel; set and cleared
	 * on the handler thread.
	 */
	private boolean isStart = false;
	/**
	 * Holds the wall-clock time in milliseconds at which recording started; it is used for both
	 * progress and final length.
	 */
	private long mDuration = 0; 
    private final IWxCallback mCallback;

    private final long mMaxRecordTime;
    private final long mMinRecordTime;
    /**
     * Interval in milliseconds between progress callbacks.
     */
    private final long mVolumnPeriodTime;
	
    public ChattingRecorder(IWxCallback callback, long maxRecordTime, long minRecordTime, long volumnPeriodTime) {
    	 // Dedicated thread, so recorder setup and teardown never run on the caller's thread; it
    	 // lives until recycle quits its looper.
    	 HandlerThread handlerThread = new HandlerThread("ChattingRecorder");
         handlerThread.start();
         mHandler = new Handler(handlerThread.getLooper());
        mCallback = callback;
        mMaxRecordTime = maxRecordTime;
        mMinRecordTime = minRecordTime;
        mVolumnPeriodTime = volumnPeriodTime;
    }

    public void startRecorder() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A new file is created on each start call, unless a recording is already
                    // running.
                    if (isStart) {
                        return;
                    }
                    // Each start writes to a new file under the storage root; a null file is
                    // reported as an error before the recorder is touched.
                    audioFile = FileTools.createAudioFile(StorageConstant.getRootPath());
                    if (audioFile == null) {
                        onError();
                        return;
                    }
                    if (!isStart) {
                        try {
                            // Reuses the recorder if one is present, and builds a new one after a
                            // failure has dropped it.
                            if (mRecorder == null) {
                                mRecorder = new MediaRecorder();
                            }
                            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            // The output format is set only above API level 9; the encoder is AMR
                            // narrowband at 8000 Hz, the rate that codec uses.
                            if (Build.VERSION.SDK_INT > 9) { // 2.3版本之后修改这
                                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                            }
                            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            mRecorder.setAudioSamplingRate(8000);
                            mRecorder.setAudioEncodingBitRate(67000);
                            mRecorder.setOutputFile(audioFile.getAbsolutePath());
                            mRecorder.prepare();
                        } catch (IllegalStateException e1) {
                            // Any setup failure resets, releases and drops the recorder, then
                            // reports onError, leaving isStart false.
                            if (mRecorder != null) {
                                mRecorder.reset();
                                mRecorder.release();
                                mRecorder = null;
                            }
                            WxLog.w(TAG, e1);
                            onError();
                            return;
                        } catch (IOException e1) {
                            if (mRecorder != null) {
                                mRecorder.reset();
                                mRecorder.release();
                                mRecorder = null;
                            }
                            WxLog.w(TAG, e1);
                            onError();
                            return;
                        } catch (RuntimeException e1) {
                            // reset and release can throw themselves here, so those errors are
                            // swallowed and the reference is cleared regardless.
                            try {
                                if (mRecorder != null) {
                                    mRecorder.reset();
                                    mRecorder.release();
                                }
                            } catch (RuntimeException e) {

                            }
                            mRecorder = null;
                            WxLog.w(TAG, e1);
                            onError();
                            return;
                        }
                        try {
                            if (mRecorder != null) {
                                // Start time is taken just before start, so progress and final
                                // length count from this moment.
                                mDuration = System.currentTimeMillis();
                                mRecorder.start();						// 底层抛出runtimeexception，导致进程crash
                            }
                        } catch (RuntimeException e) {
                            try {
                                if (mRecorder != null) {
                                    mRecorder.reset();
                                    mRecorder.release();
                                }
                            } catch (RuntimeException e1) {

                            }
                            mRecorder = null;
                            onError();
                            return;
                        }

                        // Set only after start succeeds, so a failed attempt leaves progress
                        // silent and makes stopRecord a no-op.
                        isStart = true;
                    }
                }
            });
            // Posted after the setup runnable on the same looper, so the first tick already sees
            // the isStart value that setup left; the timeout counts from this post.
            mHandler.postDelayed(mTimeOut, mMaxRecordTime);
            mHandler.post(mPeriod);
        }
	}
	
    private Runnable mTimeOut = new Runnable() {
        @Override
        public void run() {
            stopRecord();
        }
    };
    
    private Runnable mPeriod = new Runnable() {

        @Override
        public void run() {
            if (mCallback != null && isStart) {
                // Whole seconds elapsed; for example, 2500 ms gives 2. The tick reposts itself
                // every mVolumnPeriodTime until stopRecord or cancel removes it.
                mCallback.onProgress((int) (System.currentTimeMillis() - mDuration)/1000);
            }
            mHandler.postDelayed(this, mVolumnPeriodTime);
        }
    };

    public void stop() {
        // Posted rather than run directly, so it executes after any pending start on the recorder
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
               stopRecord();
            }
        });
    }
	
    public void cancel(){
        // isStart is checked on the handler thread, where it is written.
        if (mHandler != null){
            // 清除timeout
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancel removes both timers and, if recording, stops, releases and deletes
                    // the file without calling any callback.
                    mHandler.removeCallbacks(mTimeOut);
                    mHandler.removeCallbacks(mPeriod);
                    if (isStart) {

                        if (mRecorder != null) {
                            try {
                                // stop can throw a RuntimeException; it is logged and the recorder
                                // is still released.
                                mRecorder.stop();
                            }catch (RuntimeException e){
                                WxLog.w(TAG,e);
                            }
                            mRecorder.release();
                            mRecorder = null;
                        }
                        isStart = false;
                        deleteFile();
                    }
                }
            });
        }
    }

	
    private void stopRecord() {
        // Timers are removed first so no further tick or second stop follows; when nothing is
        // recording, the method does nothing else.
        mHandler.removeCallbacks(mTimeOut);
        mHandler.removeCallbacks(mPeriod);
        if (isStart) {

            if (mRecorder != null) {
                try{
                    mRecorder.stop();
                }catch (RuntimeException e){
                    WxLog.w(TAG,e);
                }
                mRecorder.release();
                mRecorder = null;
            }
            isStart = false;


            // Example: with mMinRecordTime at 1000, a 2500 ms recording calls onSuccess with the
            // path and 2, while an 800 ms one has its file deleted and reports onError.
            long duration = System.currentTimeMillis() - mDuration;
            if (duration >= mMinRecordTime
                && audioFile != null){
                if (mCallback != null) {
                    mCallback.onSuccess(audioFile.getAbsolutePath(), (int) (duration/1000));
                }
            }
            else{
                deleteFile();
                onError();
            }
        }
    }
	
    public void recycle() {
        if (mHandler != null) {
            // Runs after work already queued ahead of it; quitting the looper drops timers not yet
            // due, and clearing mHandler makes later startRecorder and cancel calls do nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        mHandler.getLooper().quit();
                        mHandler = null;
                    }
                }
            });
        }
    }

	/**
	 * While recording, returns the peak amplitude since the previous call; returns 0 when idle or
	 * if the recorder throws.
	 */
	public int getAmplitude() {

		if (isStart) {
			try {
				if (mRecorder != null) {
					return mRecorder.getMaxAmplitude();
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}
	
    /**
     * Every failure, including a recording that is too short, reports code 0 with an empty
     * message.
     */
    private void onError() {
        if (mCallback != null) {
            mCallback.onError(0, "");
        }
    }

	/**
	 * Used by cancel and by too-short stops to discard the most recently created file.
	 */
	private void deleteFile() {
		if (audioFile != null) {
			audioFile.delete();
		}
	}
}
