package com.alibaba.mobileim.ui.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * The host's bitmap decoding, with a file descriptor decoded as a device decodes it: the image is
 * read from the descriptor's offset, which is then restored, and the descriptor stays open (the
 * host's own shadow closes it, so a second decode of the same descriptor finds no image and
 * answers a 100x100 placeholder). Registered in robolectric.properties; a test with native graphics
 * keeps the host's native decoding.
 */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowDeviceBitmapFactory.Picker.class)
public class ShadowDeviceBitmapFactory extends ShadowBitmapFactory {

    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowDeviceBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }

    @Implementation
    protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            FileChannel channel = new FileInputStream(fd).getChannel();
            long offset = channel.position();
            ByteBuffer buffer = ByteBuffer.allocate(8192);
            while (channel.read(buffer) > 0) {
                image.write(buffer.array(), 0, buffer.position());
                buffer.clear();
            }
            channel.position(offset);
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(image.toByteArray(), 0, image.size(), opts);
    }
}
