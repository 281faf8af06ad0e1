/*
 * Opens wx2.png read-only through the local file provider and decodes the stream, to show the
 * provider serves a readable image.
 */
package com.alibaba.mobileim.gingko.model.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The local file provider answers the page's picture wx2.png.
 */
@RunWith(RobolectricTestRunner.class)
public class WXLocalFileContentProviderTest {

    @Test
    public void answersThePagePicture() throws Exception {
        // constructUri turns the file path into the provider's URI string, which is parsed here.
        Uri uri = Uri.parse(WXLocalFileContentProvider.constructUri("/wx2.png"));
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getContentResolver().openAssetFileDescriptor(uri, "r");
        // not closed: the host's descriptor close needs java.io opened to it
        Bitmap picture = BitmapFactory.decodeStream(file.createInputStream());
        assertNotNull(picture);
        // The width check ties the answer to this particular picture, not just to any image that
        // decodes.
        assertEquals(64, picture.getWidth());
    }
}
