/*
 * Checks the image viewer activity with PNG files generated in the app's cache directory. Photos
 * given by path and album pictures given by file uri load, and a missing album file gives the
 * unsupported-photo toast. A wide photo keeps its aspect ratio at a size relative to the screen, a
 * second drag moves a tall picture by the finger's travel, and the back button sets an OK result.
 * The show helper builds the viewer and runs the main looper until an image or a toast appears;
 * drag and translateY send touches and read the image matrix.
 */
package com.alibaba.mobileim.ui.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.alibaba.mobileim.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A PNG shows in the viewer, given as a taken photo's path and as an album picture's uri; an
 * album uri whose file is gone gets the "not supported" toast; a wide photo shows as itself, scaled
 * to the screen; a second drag moves a tall picture by the finger's travel; closing the viewer hands
 * back its result and leaves the app running.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    /**
     * Polls up to 300 times at 50 ms, about 15 seconds, and stops early once a drawable is set or
     * any toast has appeared. The sleep gives background work time, and idling the main looper
     * runs whatever it posted. The image view is returned either way, so callers check the
     * drawable themselves.
     */
    private static ImageView show(String action, Intent data) throws Exception {
        Intent intent = data.setClass(RuntimeEnvironment.getApplication(), ImageViewerActivity.class).setAction(action);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.image);
        for (int i = 0; i < 300 && image.getDrawable() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return image;
    }

    private static File png(String name) throws Exception {
        return png(name, 40, 30);
    }

    /**
     * Writes a new ARGB_8888 bitmap of the given size, still fully transparent, as a PNG at
     * quality 100. The single-name overload uses 40 by 30.
     */
    private static File png(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    @Test
    public void pngFilesShowAndAMissingOneIsRefused() throws Exception {
        assertNotNull(show(ImageViewerActivity.ACTION_SHOW_PHOTO,
                new Intent().putExtra(ImageViewerActivity.EXTRA_DATA, png("photo.png").getAbsolutePath())).getDrawable());
        assertNotNull(show(ImageViewerActivity.ACTION_SHOW_ALBUM,
                new Intent().putExtra(ImageViewerActivity.EXTRA_DATA, (Parcelable) Uri.fromFile(png("album.png")))).getDrawable());
        // Neither good file may have produced a toast, which also shows the earlier loops stopped
        // because a drawable was set.
        assertNull(ShadowToast.getLatestToast());

        // This file is never written, so the uri points to a missing file.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
        assertNull(show(ImageViewerActivity.ACTION_SHOW_ALBUM,
                new Intent().putExtra(ImageViewerActivity.EXTRA_DATA, (Parcelable) Uri.fromFile(gone))).getDrawable());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_support_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTakenPhotoShowsItselfScaledToTheScreen() throws Exception {
        ImageView image = show(ImageViewerActivity.ACTION_SHOW_PHOTO,
                new Intent().putExtra(ImageViewerActivity.EXTRA_DATA, png("wide.png", 640, 360).getAbsolutePath()));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Checks the 640:360 ratio by cross-multiplying, so the shown size need not divide evenly.
        // For example, 480 by 270 gives 640 × 270 = 360 × 480 = 172800.
        assertEquals(640 * shown.getHeight(), 360 * shown.getWidth());
        // The picture must also be at least half the screen width, so it is not shrunk to a
        // thumbnail.
        assertTrue(shown.getWidth() >= RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2);
    }

    @Test
    public void aSecondDragMovesATallPictureByTheFingersTravel() throws Exception {
        ImageView image = show(ImageViewerActivity.ACTION_SHOW_PHOTO,
                new Intent().putExtra(ImageViewerActivity.EXTRA_DATA, png("tall.png", 100, 2000).getAbsolutePath()));
        // The first drag only sets a baseline offset. The second moves the finger from 300 to 290,
        // 10 pixels up, so the y translation must fall by 10, give or take 0.5.
        drag(image, 100, 50);
        float top = translateY(image);
        drag(image, 300, 290);
        assertEquals(top - 10, translateY(image), 0.5f);
    }

    @Test
    public void closingTheViewerKeepsTheAppRunningWithItsResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .setAction(ImageViewerActivity.ACTION_SHOW_PHOTO);
        // No data extra is given, so the viewer has nothing to show. The back button alone must
        // set RESULT_OK, and the rest of the lifecycle must then complete without throwing.
        ActivityController<ImageViewerActivity> viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        viewer.get().findViewById(R.id.back).performClick();
        viewer.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer.get()).getResultCode());
    }

    /**
     * All three events share one timestamp. The down at fromY starts the gesture, and the move and
     * the up at toY end it there.
     */
    private static void drag(ImageView image, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 50, toY, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /**
     * Reads the vertical translation from the image view's 3×3 matrix, which is where a drag shows
     * up.
     */
    private static float translateY(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MTRANS_Y];
    }
}
