// Stand-in for the voice-changer library's recorder: records the microphone with Android's
// MediaRecorder into a temporary file, reports the seconds recorded through the callback's
// onProgress and, when stopped or at the time limit, the file and its length through onSuccess.
package org.tecunhuman;

import android.media.MediaRecorder;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.io.File;
import java.io.IOException;

public class ExtAudioRecorder {

    public enum State {
        INITIALIZING, READY, RECORDING, ERROR, STOPPED
    }

    private final IWxCallback mCallback;
    private final int mMaxTime;
    private final int mProgressInterval;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStart;
    private volatile State mState = State.INITIALIZING;

    public ExtAudioRecorder(IWxCallback callback, int maxTime, int minTime, int progressInterval) {
        mCallback = callback;
        mMaxTime = maxTime;
        mProgressInterval = progressInterval;
    }

    public State getState() {
        return mState;
    }

    public void prepare() {
        try {
            mFile = File.createTempFile("record", ".wav");
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mState = State.READY;
        } catch (IOException e) {
            mState = State.ERROR;
        } catch (RuntimeException e) {
            mState = State.ERROR;
        }
    }

    public void start() {
        if (mState != State.READY) {
            mCallback.onError(0, "");
            return;
        }
        mRecorder.start();
        mStart = System.currentTimeMillis();
        mState = State.RECORDING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mState == State.RECORDING) {
                    long elapsed = System.currentTimeMillis() - mStart;
                    if (elapsed >= mMaxTime) {
                        stop();
                        return;
                    }
                    mCallback.onProgress((int) (elapsed / 1000));
                    try {
                        Thread.sleep(mProgressInterval);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ExtAudioRecorder").start();
    }

    public synchronized void stop() {
        if (mState != State.RECORDING) {
            return;
        }
        mState = State.STOPPED;
        int seconds = (int) ((System.currentTimeMillis() - mStart) / 1000);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            mCallback.onError(0, "");
            return;
        }
        if (seconds < 1) {
            mCallback.onError(0, "");
        } else {
            mCallback.onSuccess(mFile.getAbsolutePath(), seconds);
        }
    }

    public void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}
