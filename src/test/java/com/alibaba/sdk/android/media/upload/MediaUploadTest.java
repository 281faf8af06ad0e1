/*
 * Before each test a MediaServer is started and Config.UPLOAD_HOST is set to its url before
 * UploadImpl is initialised; the server is stopped after each test. Each test writes a file into
 * the app's cache dir and uploads it through upload(). upload() waits for the listener to report
 * completion or failure and returns the task's result. The test then fetches the result's url over
 * HTTP and compares the bytes with what was written.
 */
package com.alibaba.sdk.android.media.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.alibaba.sdk.android.media.Config;
import com.alibaba.sdk.android.media.server.MediaServer;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.IoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * A chat's picture or file goes up through the media SDK to its upload service stand-in and can be
 * read back by the url that the upload answers with.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    private MediaServer server;

    @Before
    public void setUp() throws Exception {
        // The upload host is assigned before UploadImpl.init, and both run before any upload in
        // the test.
        server = MediaServer.start(0);
        Config.UPLOAD_HOST = server.url();
        Upload.UploadImpl.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void imageUploadedAsOneFormIsReadBackByItsUrl() throws Exception {
        // A 40×30 red bitmap is saved as a JPEG at quality 90; the bytes read back must equal the
        // file's bytes, so the service must keep the file unchanged.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat_image.jpg");
        FileOutputStream out = new FileOutputStream(image);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        UploadTask.Result result = upload(image, null);
        assertTrue(result.isImage);
        assertArrayEquals(IoUtils.getBytes(image), read(result.url));
    }

    @Test
    public void fileLargerThanABlockGoesUpInBlocks() throws Exception {
        // 250 × 1024 = 256000 bytes of random data; seed 7 gives the same bytes on every run.
        byte[] data = new byte[250 * 1024];
        new Random(7).nextBytes(data);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chat_file.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();

        // The block size is set to Config.UPLOAD_BLOCK_MIN_SIZE and md5 checking is turned on.
        UploadOptions options = new UploadOptions.Builder().blockSize(Config.UPLOAD_BLOCK_MIN_SIZE).checkMd5sum(true).build();
        UploadTask.Result result = upload(file, options);
        assertArrayEquals(data, read(result.url));
    }

    /**
     * The listener stores the finished task or the failure reason in one-element arrays, so the
     * loop below can see whichever arrives first.
     */
    private UploadTask.Result upload(File file, UploadOptions options) throws Exception {
        final UploadTask[] done = new UploadTask[1];
        final FailReason[] failed = new FailReason[1];
        Upload.UploadImpl.getInstance().upload(file, "chat", options, new UploadListener() {
            public void onUploading(UploadTask task) {
            }

            public void onUploadComplete(UploadTask task) {
                done[0] = task;
            }

            public void onUploadFailed(UploadTask task, FailReason reason) {
                failed[0] = reason;
            }

            public void onUploadCancelled(UploadTask task) {
            }
        });
        // The loop waits at most 200 × 50 ms, about 10 s, and stops early on completion or
        // failure. Each round idles the main looper, so listener calls posted there run.
        for (int i = 0; i < 200 && done[0] == null && failed[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failure reason is checked first, so a failed upload is reported with its reason and
        // not as a bare missing task.
        assertEquals(null, failed[0]);
        assertNotNull(done[0]);
        return done[0].getResult();
    }

    private static byte[] read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 fails here, before the body is read.
        assertEquals(200, connection.getResponseCode());
        return IoUtils.toBytes(connection.getInputStream());
    }
}
