/*
 * Binds three loads to the shared HighDefinitionImageLoader and cancels each one straight away,
 * then binds a fourth to the same small PNG and waits for it to be answered. Shown counts every
 * picture, GIF or error callback, so the test checks that the fourth load still gets an answer,
 * not what it decoded.
 */
package com.alibaba.mobileim.kit.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The big-image loader that the image viewers and chat images share: loads whose views went away
 * are cancelled, as a released chat image cancels its own.
 */
@RunWith(RobolectricTestRunner.class)
public class HighDefinitionImageLoaderTest {

    @Test
    public void anImageStillLoadsAfterThreeRunningLoadsWereCancelled() throws Exception {
        // Set before any load so the loader finds external storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        FileOutputStream out = new FileOutputStream(file);
        // An 8x8 PNG in the cache dir is the one file that all four loads point at.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        HighDefinitionImageLoader loader = HighDefinitionImageLoader.getInstance();
        for (long id = 1; id <= 3; id++) {
            loader.bind(new Shown(), id, file.getAbsolutePath(), HighDefinitionImageLoader.BIG_IMAGE, "cnhhupanviewer");
            // Each cancel follows its bind at once, while that load may still be running.
            loader.cancelTask(id);
        }
        Shown fourth = new Shown();
        loader.bind(fourth, 4, file.getAbsolutePath(), HighDefinitionImageLoader.BIG_IMAGE, "cnhhupanviewer");
        // Polls up to 150 rounds of 100 ms, idling the main looper so answers posted to it are
        // delivered; the loop stops at the first answer.
        for (int i = 0; i < 150 && fourth.answers == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, fourth.answers);
    }

    /** a view that counts the answers it gets, a picture or an error */
    private static final class Shown implements ILoadBigImageView {
        int answers;

        public void onLoadImage(Bitmap bitmap, String url, int cancelId, boolean isFromCache, int isGif) {
            answers++;
        }

        public void onLoadGif(List<GifFrame> frames, byte[] data, String url, int cancelId) {
            answers++;
        }

        /**
         * Progress is not an answer, so it is not counted.
         */
        public void notfiyProgress(int progress, String url) {
        }

        public void notifyError(String url, int error) {
            answers++;
        }
    }
}
