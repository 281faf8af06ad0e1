/*
 * The test gives Robolectric's AudioRecord a source whose every read sleeps 20 ms and reports all
 * requested shorts as read, so the recorder's reading keeps running. It then calls start, stop and
 * start back to back and reads the listener's stop count as soon as the second start returns. A
 * count of 1 shows that the first recording had reported its stop before the new one began.
 * immediateStop then ends the second recording.
 */
package com.cyvomex.recognizer.waveAnalyse;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A recording started again right after a stop begins only when the stopped one has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtAudioRecorderTest {

    @Test
    public void startRightAfterStopWaitsForTheStoppedRecording() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // The 20 ms per read keeps a read in progress when stop is called, so a start
                    // that did not wait would show up in the count.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 shorts read.
                    return 0;
                }
                return sizeInShorts;
            }
        });
        final AtomicInteger stops = new AtomicInteger();
        // The recorder uses the microphone at 16000 Hz, mono, 16-bit PCM.
        ExtAudioRecorder recorder = new ExtAudioRecorder(MediaRecorder.AudioSource.MIC, 16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        recorder.setOnRecordDataListener(new ExtAudioRecorder.OnRecordDataListener() {
            public boolean onRecordReady() { return true; }
            public boolean onRecordStart() { return true; }
            public void onVoiceValue(int value) { }
            public void onRecordData(short[] data, int length) { }
            public void onRecordStop() { stops.incrementAndGet(); }
            public void onRecordError() { }
        });

        recorder.start();
        recorder.stop();
        recorder.start();
        // The count is read before immediateStop, so any stop that immediateStop reports is not
        // counted.
        int stoppedBeforeTheNewStart = stops.get();
        recorder.immediateStop();
        assertEquals(1, stoppedBeforeTheNewStart);
    }
}
