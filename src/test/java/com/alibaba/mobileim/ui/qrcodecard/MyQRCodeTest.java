package com.alibaba.mobileim.ui.qrcodecard;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.SignedIn;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.imserver.HttpApiServer;
import com.alibaba.wxlib.util.SimpleKVStore;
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

/**
 * My QR card: the QR code service draws the user's link, and the card shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyQRCodeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        HttpApiServer.start();
    }

    @Test
    public void myCardShowsTheCodeOfMyLink() throws Exception {
        SignedIn.app("amy", "pa");
        // the test environment's QR host is plain http, which the proxy setting brings to this machine
        SimpleKVStore.setIntPrefs("domain", WXType.WXEnvType.test.getValue());
        MyQRCodeActivity card = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        final ImageView code = (ImageView) card.findViewById(R.id.qrcode_image);
        SignedIn.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return code.getDrawable() instanceof BitmapDrawable;
            }
        });

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://" + HttpApiServer.QR_HOST + "/searchWxUser?id=cnhhupanamy", link);
    }
}
