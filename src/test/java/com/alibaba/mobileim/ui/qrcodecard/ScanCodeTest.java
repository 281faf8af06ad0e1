/*
 * Starts the scan screen with a camera feature and an in-test album provider, then feeds it album
 * pictures through its activity result. A QR code holding a URL opens CustomHybridActivity with
 * that URL. Plain text shows in a dialog, and a blank picture gives the no_qr_obtain toast. The
 * startScan and pick helpers are public static so other scan tests can reuse them.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The scan screen reads a picture from the album: the scanning engine finds the QR code that the
 * test draws and opens what it holds; a picture without a code gets the screen's "no code" toast.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    /**
     * Album results are delivered under this request code, so it has to equal the code the scan
     * screen checks for its album pick.
     */
    private static final int SELECT_PIC = 100;

    @Test
    public void albumPictureIsReadAndItsCodeOpened() throws Exception {
        ScanCodeActivity scan = startScan();
        // what an earlier test's sign-in started in the background is not this screen's
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A QR code holding a URL opens the web screen with that URL as its URL extra.
        pick(scan, picture("https://m.taobao.com/item?id=42"));
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(CustomHybridActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://m.taobao.com/item?id=42", web.getStringExtra("URL"));

        // Each case starts a fresh scan screen rather than reusing the one that already handled a
        // picture.
        scan = startScan();
        // Text that is not a URL shows in a dialog's QR content view.
        pick(scan, picture("just some words"));
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dailog_qr_content);
        assertEquals("just some words", text.getText().toString());

        scan = startScan();
        // A blank white picture holds no code, so the screen reports it with a toast.
        pick(scan, picture(null));
        assertEquals(scan.getString(R.string.no_qr_obtain), ShadowToast.getTextOfLatestToast());
    }

    public static ScanCodeActivity startScan() {
        // Reports a camera so the scan screen can set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers Album under the authority album.test, which pick's uris use.
        Robolectric.setupContentProvider(Album.class, "album.test");
        return Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
    }

    public static void pick(Activity scan, File picture) {
        // The uri path is the file's absolute path; Album returns that path as the DATA column, so
        // the screen reads the file itself.
        Uri uri = Uri.parse("content://album.test" + picture.getAbsolutePath());
        // Delivers the album pick as a RESULT_OK result carrying the picture's uri.
        shadowOf(scan).callOnActivityResult(SELECT_PIC, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs posted main-thread work so the decode result, the started activity, dialog or
        // toast, exists before the caller checks it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Picks a picture of bitmap from the album. */
    public static void pick(Activity scan, Bitmap bitmap) throws Exception {
        // Writes the bitmap as a PNG to a temp file in the cache dir and picks that file; PNG
        // ignores the quality value.
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        pick(scan, file);
    }

    /** A picture with text as a QR code, or a blank one when text is null. */
    private static File picture(String text) throws Exception {
        // A 300 by 300 picture with a white background, which is all it holds when text is null.
        int size = 300;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The code is encoded to the full picture size; each set cell of the matrix becomes a
            // black pixel.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    if (matrix.get(x, y)) {
                        bitmap.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** The album: a picture's uri path is its file. */
    public static class Album extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
