/*
 * The first test calls IMMediaTools.startShortVideoActivity from a plain activity and builds
 * IMRecordVideoActivity from the intent that call started. The second builds the recorder from a
 * bare intent, fires surfaceCreated on its fake surface holder, clicks iv_ok and polls for the
 * next started activity. publish() builds IMPlayPublishVideoActivity for a path, fires
 * surfaceCreated, idles the main looper and returns the latest toast text. The last test gives
 * ShadowMediaPlayer media info for one path and an exception for another, then calls publish()
 * with each path.
 */
package com.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.mobileim.utility.IMMediaTools;
import com.taobao.taorecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The chat's record action opens the recorder on a device with a camera; the publish screen plays
 * a recorded video and answers a missing one with its video error.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {

    @Test
    public void recordActionOpensTheRecorder() {
        // Mounted storage, the three granted permissions and a camera registered at id 0 give the
        // recorder a device that has a camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();

        // Robolectric only records the started intent and does not launch it, so the test reads it
        // with getNextStartedActivity and builds the recorder itself.
        IMMediaTools.startShortVideoActivity(chat, null, 18, 101, null, 0, 0);
        Intent record = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMRecordVideoActivity.class.getName(), record.getComponent().getClassName());
        IMRecordVideoActivity recorder = Robolectric.buildActivity(IMRecordVideoActivity.class, record).setup().get();
        assertFalse(recorder.isFinishing());
        // No toast at all means the recorder showed no error on opening.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void confirmOnARecorderOpenedWithoutExtrasOpensThePublishScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        IMRecordVideoActivity recorder = Robolectric.buildActivity(IMRecordVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IMRecordVideoActivity.class)).setup().get();
        // Robolectric's SurfaceView never creates a surface by itself, so each registered callback
        // is called by hand; code that waits for surfaceCreated would not run otherwise.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) recorder.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        recorder.findViewById(R.id.iv_ok).performClick();
        Intent next = null;
        // The wait is at most 100 × 50 ms, about 5 s. Each round idles the main looper, so work
        // that the click posts back to it can start the next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(recorder).getNextStartedActivity();
        }
        assertEquals(IMPlayPublishVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Returns the text of the latest toast, or null when none has been shown.
     */
    private static String publish(String videoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMPlayPublishVideoActivity.class)
                .putExtra("videoPath", videoPath).putExtra("videoDuration", 9);
        Activity screen = Robolectric.buildActivity(IMPlayPublishVideoActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen.findViewById(R.id.sv_video)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Idling runs what the player and the screen posted to the main looper, such as the error
        // callback for a missing file, before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishScreenTellsARecordedVideoFromAMissingOne() throws Exception {
        // EMULATE makes player calls made in the wrong state behave as they would on a device, not
        // be silently ignored as by default.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recorded.mp4");
        new FileOutputStream(video).close();
        // The empty file exists, and the player is told its media lasts 9000 ms with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(9000, 0));
        String missing = new File(video.getParent(), "missing.mp4").getAbsolutePath();
        // Setting this missing path as the data source throws the IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));

        // Toasts carry over between publish calls, so the recorded video must go first: its null
        // result proves no toast. The error text then comes from the second screen.
        assertNull(publish(video.getAbsolutePath()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.taorecorder_videoerror), publish(missing));
    }
}
