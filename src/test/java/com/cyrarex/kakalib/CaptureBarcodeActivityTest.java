/*
 * The test builds the capture activity and finds its fragment tagged "scanFragment". It then feeds
 * that fragment's onActivityResult two album picks whose uris point at PNGs that picture() writes:
 * one holding "kaka text" as a QR code and one blank. After each pick, dialog() idles the main
 * looper until the fragment tagged "DIALOG_ID_BARCODE" shows a view other than the last one seen.
 * Passing the first dialog's view on the second call keeps the earlier dialog from being taken for
 * the new one.
 */
package com.cyrarex.kakalib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The old capture screen reads a picture from the album: its QR text is shown in the text
 * dialog; a picture without a code gets the "no QR code" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureBarcodeActivityTest {

    @Test
    public void albumPictureShowsItsCodeOrNoCode() throws Exception {
        CaptureBarcodeActivity capture = Robolectric.buildActivity(CaptureBarcodeActivity.class).setup().get();
        // The main looper is run for 200 ms of its clock, so work posted during setup has run
        // before the fragment is looked up by tag.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Fragment scan = capture.getSupportFragmentManager().findFragmentByTag("scanFragment");

        scan.onActivityResult(CaptureCodeFragment.REQUEST_CODE_GET_ALBUM, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(capture, "kaka text"))));
        // With null as the last view, any dialog view that appears is accepted.
        android.view.View shown = dialog(capture, null);
        TextView text = (TextView) shown.findViewById(R.id.dailog_qr_content);
        assertEquals("kaka text", text.getText().toString());

        scan.onActivityResult(CaptureCodeFragment.REQUEST_CODE_GET_ALBUM, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(capture, null))));
        // The "no QR code" message is read from the view with id aaa of the dialog that replaced
        // the first one.
        TextView message = (TextView) dialog(capture, shown).findViewById(R.id.aaa);
        assertEquals(capture.getString(R.string.kakalib_no_qr_obtain), message.getText().toString());
    }

    /** Waits for the decoding task to show its dialog in place of the one shown before (last). */
    private static android.view.View dialog(CaptureBarcodeActivity capture, android.view.View last) throws InterruptedException {
        // The wait is at most 300 rounds of 50 ms, about 15 s, and then ends with an
        // AssertionError.
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Fragment dialog = capture.getSupportFragmentManager().findFragmentByTag("DIALOG_ID_BARCODE");
            // Views are compared by identity, so a new dialog counts even when it uses the same
            // layout.
            if (dialog != null && dialog.getView() != null && dialog.getView() != last) {
                return dialog.getView();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no new dialog");
    }

    /** A picture with text as a QR code, or a blank one when text is null. */
    private static File picture(Activity activity, String text) throws Exception {
        // The bitmap is 300×300 and white; QRCodeWriter draws the code over the full size×size
        // area, and every set module becomes a black pixel.
        int size = 300;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        // createTempFile gives each picture its own name, so the second pick cannot read the first
        // picture. PNG is lossless, so the pixels stay exactly black and white.
        File file = File.createTempFile("album", ".png", activity.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
