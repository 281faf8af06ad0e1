// Stand-in for the Taobao short-video SDK's native encoder and image filters. Its native library is not part of this build, so it
// counts as not loaded, makes no filter and never reports an encoding done.
package com.taobao.media;

import android.content.Context;
import android.graphics.Bitmap;

public class MediaEncoder {
    private static volatile boolean loadMediaEncodeFailed = true;
    private static volatile OnNativeListener nativeListener;

    public interface OnNativeListener {
        void ndkNotify();

        void ndkNotify(int what, int extra);
    }

    public static boolean isLoadMediaEncodeFailed() {
        return loadMediaEncodeFailed;
    }

    public static void setLoadMediaEncodeFailed(boolean failed) {
        loadMediaEncodeFailed = failed;
    }

    public static void registerNativeListener(OnNativeListener listener, Context context) {
        nativeListener = listener;
    }

    public static void unRegisterNativeListener() {
        nativeListener = null;
    }

    /**
     * The handle of a filter for the bitmap; 0, no filter, without the native library.
     */
    public static long initImageFilter(Bitmap bitmap, int type, int width, int height) {
        return 0;
    }

    public static void stepImage(long handle, int type) {
    }
}
