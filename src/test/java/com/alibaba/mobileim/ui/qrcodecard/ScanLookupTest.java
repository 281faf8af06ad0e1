/*
 * Drives the scanner screen end to end for a signed-in user. Each test opens the scanner through
 * the find-friend screen's scan button, then hands it a generated code picture as though it were
 * chosen from the album, and checks the dialog shown or the next screen started. picture renders
 * the text as a barcode PNG in the cache directory; pick delivers that file's content URI as the
 * album result and drains the main looper; started polls until the scanner opens another screen.
 * The HTTP API server is started once, before any test in the class.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.ui.contact.FindFriendActivity;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;

import mtopsdk.gateway.LogisticsApis;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Codes scanned from the find-friend screen's scanner, looked up on the mtop gateway: a plain web
 * link, product codes known and unknown to the gateway, and the waybill of a shipped parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLookupTest {

    /**
     * Runs once before the first test, so every test finds the server already running.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void plainWebLinkShowsWithItsUnknownStatusAndOpens() throws Exception {
        final ScanCodeActivity scan = scanner();
        pick(scan, picture("http://www.example.org/page?id=7", BarcodeFormat.QR_CODE, 300, 300));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final TextView link = (TextView) dialog.findViewById(R.id.dailog_qr_content);
        // The dialog's text is filled in asynchronously, so the test waits for the link to appear
        // instead of reading it at once; only then is the status line checked against the
        // unknown-url string.
        SignedIn.waitFor(() -> "http://www.example.org/page?id=7".equals(link.getText().toString()));
        assertEquals(scan.getString(R.string.url_unknow),
                ((TextView) dialog.findViewById(R.id.dailog_qr_url_status)).getText().toString());

        ((ViewGroup) dialog.findViewById(R.id.dailog_qr_content).getParent()).performClick();
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals(CustomHybridActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.org/page?id=7", web.getStringExtra("URL"));
    }

    @Test
    public void linkScannedAfterPlainTextOpens() throws Exception {
        final ScanCodeActivity scan = scanner();
        // Plain text is scanned and its row clicked first, so the link below is scanned after a
        // non-link result on the same scanner.
        pick(scan, picture("tea time", BarcodeFormat.QR_CODE, 300, 300));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.dailog_qr_content).getParent()).performClick();

        pick(scan, picture("http://www.example.org/page?id=8", BarcodeFormat.QR_CODE, 300, 300));
        // The view is taken from the dialog captured after the first scan, so the test relies on
        // the scanner writing the second result into that same dialog rather than a new one.
        final TextView link = (TextView) dialog.findViewById(R.id.dailog_qr_content);
        SignedIn.waitFor(() -> "http://www.example.org/page?id=8".equals(link.getText().toString()));
        ((ViewGroup) link.getParent()).performClick();
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertEquals("http://www.example.org/page?id=8", web.getStringExtra("URL"));
    }

    @Test
    public void productCodeOfTheGatewayOpensItsResultAndAnUnknownOneTheNumber() throws Exception {
        ScanCodeActivity scan = scanner();
        // An EAN-13 code the gateway knows: started waits for the result screen, whose
        // BarcodeSearchItem extra carries the title and price.
        pick(scan, picture("6901234567892", BarcodeFormat.EAN_13, 400, 200));
        Intent result = started(scan);
        assertEquals(BarcodeResultActivity.class.getName(), result.getComponent().getClassName());
        BarcodeSearchItem item = (BarcodeSearchItem) result.getSerializableExtra(BarcodeResultActivity.EXTRA_CONTENT);
        assertEquals("龙井绿茶 250g", item.getTitle());
        assertEquals("58.00", item.getOnline());
        // Building the result screen from that intent checks it can set itself up from the extras
        // alone.
        assertNotNull(Robolectric.buildActivity(BarcodeResultActivity.class, result).setup().get());

        // A fresh scanner is used, because the first one has already handed off to its result
        // screen.
        scan = scanner();
        pick(scan, picture("4006381333931", BarcodeFormat.EAN_13, 400, 200));
        result = started(scan);
        // A code the gateway does not know falls through to the plain-text screen with the raw
        // number under "content".
        assertEquals(CodeTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("4006381333931", result.getStringExtra("content"));
    }

    @Test
    public void waybillOfAShippedParcelOpensItsExpressScreen() throws Exception {
        // Signing in gives the lid that the shipment below is registered under, with one tracking
        // node.
        String user = SignedIn.app("31scan", "pw").getLid();
        LogisticsApis.ship(user, new JSONObject().put("tradeId", "3101").put("mailNo", "YT3100042")
                .put("logisticsCompany", "YTO").put("logisticsNodeList", new JSONArray()
                        .put(new JSONObject().put("nodeTime", "2026-12-01 09:00").put("nodeDesc", "picked up"))));
        final ScanCodeActivity scan = scanner();
        pick(scan, picture("YT3100042", BarcodeFormat.CODE_128, 400, 200));
        // The waybill lookup is asynchronous and other dialogs may be showing first, so the wait
        // is for a dialog that has the express-name view.
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_expressname) != null);
        TextView company = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_expressname);
        assertEquals("YTO", company.getText().toString());

        ((ViewGroup) company.getParent()).performClick();
        Intent express = shadowOf(scan).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), express.getComponent().getClassName());
        assertEquals("YT3100042", express.getStringExtra("expressno"));
        // The section extra is the node's time and description joined by one space.
        assertEquals("2026-12-01 09:00 picked up", express.getStringExtra("section"));
    }

    /** the scanner as the find-friend screen's scan entry opens it, for a signed-in user */
    private static ScanCodeActivity scanner() throws Exception {
        SignedIn.app("31scan", "pw");
        // The camera feature is reported as present before the scan entry is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registers the album provider under "album.test" so that the content URIs built by pick
        // resolve to the generated files.
        Robolectric.setupContentProvider(ScanCodeTest.Album.class, "album.test");
        FindFriendActivity find = Robolectric.buildActivity(FindFriendActivity.class).setup().get();
        find.findViewById(R.id.sweep).performClick();
        Intent intent = shadowOf(find).getNextStartedActivity();
        // Empties the started-activity queue once the scanner's intent has been taken, so later
        // reads see only screens the scanner itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(ScanCodeActivity.class, intent).setup().get();
    }

    /** a picture taken from the album */
    private static void pick(Activity scan, File picture) {
        Uri uri = Uri.parse("content://album.test" + picture.getAbsolutePath());
        shadowOf(scan).callOnActivityResult(100, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs work the result handler posted, so the dialog or next screen exists before the
        // caller checks it.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** the next screen that the scanner opens */
    private static Intent started(final Activity scan) throws Exception {
        // A one-element array lets the lambda hand the intent it found back out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent out of the queue, so the first non-null one must
        // be kept at the moment it is read.
        SignedIn.waitFor(() -> (next[0] = shadowOf(scan).getNextStartedActivity()) != null);
        return next[0];
    }

    /** a picture of text in the given code */
    private static File picture(String text, BarcodeFormat format, int width, int height) throws Exception {
        // The loops below walk the matrix's own size, which the writer may make differ from the
        // size asked for.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        // The bitmap is 40 pixels larger each way and modules are drawn 20 pixels in, leaving a
        // white border; a 400x200 code gives a 440x240 picture with modules from x=20 to x=419.
        Bitmap bitmap = Bitmap.createBitmap(width + 40, height + 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        File file = File.createTempFile("code", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect and the modules stay pure black
        // on white.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
