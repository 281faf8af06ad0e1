/*
 * Chooses the start environment, signs in, and opens the QR card from the profile's QR row. Once
 * the card's image holds a bitmap, zxing decodes that bitmap and the link must point at QR_HOST
 * with the user's id. The same bitmap is then picked as an album picture on a fresh scan screen,
 * through ScanCodeTest's helpers, and the scan must start the profile screen.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.StartTest;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.mobileim.ui.setting.SettingProfileActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My QR card, in the environment that the start chooses: the QR code service draws the user's link,
 * the card that the profile's QR entry opens shows it, and scanning it opens my profile.
 */
@RunWith(RobolectricTestRunner.class)
public class MyQRCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The local HTTP API server is started once for the class, before sign-in.
        HttpApiServer.start();
    }

    @Test
    public void myCardShowsTheCodeOfMyLinkAndScansBackToMyProfile() throws Exception {
        // The environment is chosen before signing in.
        StartTest.chooseEnvironment();
        SignedIn.app("amy", "pa");
        SettingProfileActivity profile = Robolectric.buildActivity(SettingProfileActivity.class).setup().get();
        ((ViewGroup) profile.findViewById(R.id.profile_setting_list_view)).getChildAt(5).performClick(); // the QR card row
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(MyQRCodeActivity.class.getName(), next.getComponent().getClassName());
        MyQRCodeActivity card = Robolectric.buildActivity(MyQRCodeActivity.class, next).setup().get();
        final ImageView code = (ImageView) card.findViewById(R.id.qrcode_image);
        // The code image is drawn asynchronously; a BitmapDrawable in the image view marks it as
        // ready.
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        });

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // Copies the ARGB pixels row by row, with a stride equal to the width, into the array that
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white for QRCodeReader, which throws
        // NotFoundException if no code is found.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://" + HttpApiServer.QR_HOST + "/searchWxUser?id=cnhhupanamy", link);

        ScanCodeActivity scan = ScanCodeTest.startScan();
        // Clears intents started earlier so the next started activity checked is the scan's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ScanCodeTest.pick(scan, bitmap);
        assertEquals(SettingProfileActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
